/*
 * Names the two product flavors that ChatHeaderView compares Config.FLAVOR against.
 */
package com.dorvotia.common.utils;

public enum  ProductFlavor {

    DOWN,

    SWEET;

}
