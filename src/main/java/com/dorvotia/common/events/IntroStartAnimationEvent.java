package com.dorvotia.common.events;

/**
 * Indicates that the intro screen should start its opening animation.
 */
public class IntroStartAnimationEvent {
}
