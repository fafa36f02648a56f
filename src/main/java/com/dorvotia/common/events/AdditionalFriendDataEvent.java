package com.dorvotia.common.events;

import com.dorvotia.common.model.Friend;

/**
 * Sent when additional data gathered for a friend (mutual friends, killer fact, attendees)
 */
public class AdditionalFriendDataEvent {
    /**
     * Holds the friend reference as passed; no copy is made, and null is accepted.
     */
    private Friend mFriend;

    public AdditionalFriendDataEvent(Friend friend) {
        mFriend = friend;
    }

    public Friend getFriend() {
        return mFriend;
    }
}
