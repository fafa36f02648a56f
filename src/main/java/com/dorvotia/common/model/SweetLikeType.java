/*
 * Kinds of like, each mapped to the lowercase string that its toString returns; for example,
 * ABOUT_ME gives "about".
 */
package com.dorvotia.common.model;

public enum SweetLikeType {
    SCHOOL("school"),
    WORK("work"),
    ABOUT_ME("about"),
    PHOTO("photo");

    private final String name;

    private SweetLikeType(String s) {
        name = s;
    }

    public String toString() {
        return name;
    }
}
