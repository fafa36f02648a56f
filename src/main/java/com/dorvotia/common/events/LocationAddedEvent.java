package com.dorvotia.common.events;

/**
 * Signals that a location update finished; error is true when it failed.
 */
public class LocationAddedEvent {
    public boolean error;

    public LocationAddedEvent(boolean iError) {
        error = iError;
    }
}
