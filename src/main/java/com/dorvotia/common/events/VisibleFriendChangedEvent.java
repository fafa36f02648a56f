package com.dorvotia.common.events;

import com.dorvotia.common.model.Friend;

/**
 * Signals that the user has swiped the friend on screen and we can now do something with that friend
 */
public class VisibleFriendChangedEvent {
    private Friend mFriend;

    /**
     * Holds the newly visible friend as passed, with no copy or null check.
     */
    public VisibleFriendChangedEvent(Friend friend) {
        mFriend = friend;
    }

    public Friend getFriend() {
        return mFriend;
    }
}
