package com.dorvotia.common.events;

import com.dorvotia.common.model.MutualFriendsList;

/**
 * Sent on the Event Bus when a list of mutual friends is received.
 */
public class ReceivedMutualFriendsEvent {

    MutualFriendsList mMutalFriends;

    /**
     * Stores the list reference as given, without copying or checking for null.
     */
    public ReceivedMutualFriendsEvent(MutualFriendsList mutalFriends) {

        mMutalFriends = mutalFriends;
    }

    public MutualFriendsList getMutualFriends()
    {
        return mMutalFriends;
    }
}
