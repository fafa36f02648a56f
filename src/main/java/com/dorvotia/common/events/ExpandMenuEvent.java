package com.dorvotia.common.events;

/**
 * Signals that the end user clicked the main menu icon
 */
public class ExpandMenuEvent {
}
