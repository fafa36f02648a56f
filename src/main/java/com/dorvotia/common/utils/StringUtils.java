package com.dorvotia.common.utils;

public class StringUtils {

    /**
     * Null, empty and whitespace-only strings count as blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * Drops the query string: "https://host/a.jpg?x=1" gives "https://host/a.jpg".
     */
    public static String getUrlWithoutParameters(String url) {
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }
}
