package com.dorvotia.flavor.util;

import com.dorvotia.common.BuildConfig;
import com.dorvotia.common.utils.ProductFlavor;

import java.util.Locale;

/**
 * The product flavor this build is, from BuildConfig.FLAVOR.
 */
public class Config {
    public static final ProductFlavor FLAVOR = ProductFlavor.valueOf(BuildConfig.FLAVOR.toUpperCase(Locale.ROOT));
}
