package com.dorvotia.common.model;

/**
 * The kind of match a like produced, from the server's match_status "hang", "bang" or
 * "potential hang".
 */
public enum Match {
    HANG,
    BANG,
    POTENTIAL_HANG
}
