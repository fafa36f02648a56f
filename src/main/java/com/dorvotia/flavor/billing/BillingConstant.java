package com.dorvotia.flavor.billing;

/**
 * Localized store prices, filled by the billing code once the store has answered. Each stays
 * empty until then, and an empty price leaves the layout's own text in place.
 */
public class BillingConstant {
    public static String COIN_PRICE_10 = "";
    public static String COIN_PRICE_50 = "";
    public static String COIN_PRICE_100 = "";
    public static String COIN_PRICE_250 = "";
    public static String WEEKLY_SUB_PRICE = "";
    public static String MONTHLY_SUB_NO_TRIAL_PRICE = "";
    public static String MONTHLY_SUB_WITH_TRIAL_PRICE = "";
}
