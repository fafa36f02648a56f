/*
 * Groups shared constants, all static and final: three fixed string arrays (three discount values,
 * one type, two periods), three string keys and one integer cost.
 */
package com.dorvotia.common.app;

public class Constant {

    public static final String[] DISCOUNT = new String[] {
            "25",
            "50",
            "75"
    };

    public static final String[] TYPE = new String[] {
            "sub",
    };

    public static final String[] PERIOD = new String[] {
            "1",
            "3",
    };

    public static final String KEY_SWIPE_COUNT = "swipe_count";
    public static final String KEY_HAS_SHOWN_CRUSH_PROMPT = "crush_prompt_shown";
    public static final String KEY_HAS_SHOWN_LOCATION_AREA_ALERT = "location_area_shown";

    public static final int COST_DOWN_CRUSH = 1;
}
