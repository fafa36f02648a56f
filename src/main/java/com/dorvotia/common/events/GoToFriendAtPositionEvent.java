package com.dorvotia.common.events;

/**
 * Sent to switch to the friend at the given position
 */
public class GoToFriendAtPositionEvent {
    private final int mPosition;

    /**
     * The position is stored unchecked, so handlers must bound it against their own list.
     */
    public GoToFriendAtPositionEvent(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
