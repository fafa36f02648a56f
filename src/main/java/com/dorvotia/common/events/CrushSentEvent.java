package com.dorvotia.common.events;

/**
 * Signals that a crush was sent to the friend with this fb id.
 */
public class CrushSentEvent {
    public String friendId;

    public CrushSentEvent(String iFriendId) {
        friendId = iFriendId;
    }
}
