package com.dorvotia.common.events;

/**
 * Triggers the flow to clear fragment back stack and start again
 */
public class ClearHistoryAndStartAgainEvent {
}
