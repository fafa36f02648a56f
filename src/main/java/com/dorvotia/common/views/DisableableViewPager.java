package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name the intro screen uses for the same pager.
 */
public class DisableableViewPager extends DisableableCustomViewPager {

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
