package com.dorvotia.common.events;

import com.dorvotia.common.model.FriendList;

/**
 * Sent on Event Bus when an additional list of friends is received
 */
public class ReceiveAdditionalFriendsEvent {
    private FriendList mFriendsList;

    /**
     * Keeps the list reference as given, with no copy and no null check.
     */
    public ReceiveAdditionalFriendsEvent(FriendList friendsList) {

        mFriendsList = friendsList;
    }

    public FriendList getFriendsList() {
        return mFriendsList;
    }
}
