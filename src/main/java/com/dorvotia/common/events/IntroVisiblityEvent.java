package com.dorvotia.common.events;

/**
 * Signals whether the intro pages have been dismissed or are visible again
 */
public class IntroVisiblityEvent {
    private boolean mVisible;

    /**
     * True means the intro pages are visible again, and false means they were dismissed.
     */
    public IntroVisiblityEvent(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
