package com.dorvotia.common.events;

/**
 * Signals that the More Panel was dragged from side to side
 */
public class MorePanelSlideEvent {
    private final float mSlideOffset;

    /**
     * The offset is passed through unscaled and unchecked. Nothing clamps it to a range.
     */
    public MorePanelSlideEvent(float offset) {
        mSlideOffset = offset;
    }

    public float getSlideOffset() {
        return mSlideOffset;
    }
}
