package com.dorvotia.common.events;

/**
 * Signals that daily picks should be shown
 */
public class ShowDailyPicksEvent {
}
