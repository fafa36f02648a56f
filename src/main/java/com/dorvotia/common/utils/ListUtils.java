/*
 * Provides list emptiness checks that accept null, treating a null list the same as a list of size
 * zero.
 */
package com.dorvotia.common.utils;

import java.util.List;

public class ListUtils {

    public static boolean isEmpty(List list) {
        return list == null || list.size() < 1;
    }

    public static boolean isNotEmpty(List list) {
        return !isEmpty(list);
    }
}
