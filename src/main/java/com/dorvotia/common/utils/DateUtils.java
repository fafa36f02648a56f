/*
 * Declares an empty utility class with no fields or methods.
 */
package com.dorvotia.common.utils;

public class DateUtils {

}
