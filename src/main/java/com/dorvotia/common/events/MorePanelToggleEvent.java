package com.dorvotia.common.events;

/**
 * Signals that the more panel was expanded or collapsed
 */
public class MorePanelToggleEvent {
    private boolean isExpanded;

    /**
     * True when the more panel was expanded, false when it was collapsed.
     */
    public MorePanelToggleEvent(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public boolean isExpanded() {
        return isExpanded;
    }
}
