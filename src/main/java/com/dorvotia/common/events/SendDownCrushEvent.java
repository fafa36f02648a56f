package com.dorvotia.common.events;

import com.dorvotia.common.model.Friend;

/**
 * Signals that a Down should be sent to the friend involved
 */
public class SendDownCrushEvent {
    /**
     * Public and not final, so any holder of the event can replace the friend.
     */
    public Friend mFriend;

    public SendDownCrushEvent(Friend friend) {
        mFriend = friend;
    }

}
