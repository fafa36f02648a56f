package com.dorvotia.common.utils;

public class Constant {
    /** Cost of downing a crush. */
    public static final int COST_DOWN_CRUSH = 1;
}
