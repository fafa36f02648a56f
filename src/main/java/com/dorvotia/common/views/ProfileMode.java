/*
 * Swipe state that ProfileImageView reads for overlay color and caption.
 */
package com.dorvotia.common.views;

public enum ProfileMode{
    NONE,
    SWIPED_UP,
    SWIPED_DOWN
}
