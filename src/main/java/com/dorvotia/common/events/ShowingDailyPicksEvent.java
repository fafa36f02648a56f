package com.dorvotia.common.events;

/**
 * Signals that the daily picks panel was shown or hidden
 */
public class ShowingDailyPicksEvent {

    private final boolean mIsShowing;

    /**
     * True when the daily picks panel was shown, false when it was hidden.
     */
    public ShowingDailyPicksEvent(boolean isShowing) {
        mIsShowing = isShowing;
    }

    public boolean isIsShowing() {
        return mIsShowing;
    }
}
