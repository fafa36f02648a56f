package com.dorvotia.common.events;

/**
 * Sent when profile pager is being swiped horizontally.
 */
public class ProfileHorizontalMotionEvent {
    /** User swiped sideways in from the left */
    public static final int DIRECTION_LEFT = 0;
    /** User swiped sideways in from the right */
    public static final int DIRECTION_RIGHT = 1;
    private int mOffsetPixels;
    private float mOffset;
    private int mDirection;

    /**
     * Direction comes first, then the fractional offset, then the offset in pixels. Direction is
     * not checked against the two constants.
     */
    public ProfileHorizontalMotionEvent(int direction, float offset, int offsetPixels) {
        mOffsetPixels = offsetPixels;
        mOffset = offset;
        mDirection = direction;
    }

    /** @return how far the page was swiped */
    public float getOffset() {
        return mOffset;
    }

    public int getDirection() {
        return mDirection;
    }

    public int getOffsetPixels() {
        return mOffsetPixels;
    }
}
