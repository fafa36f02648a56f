package com.dorvotia.common.events;

import com.dorvotia.common.model.MutualFriend;

import java.util.List;

/**
 * Sent on the Event Bus when a list of mutual friends is tapped.  The activity or fragment
 * handling it is responsible for opening the more friends activity
 */
public class ShowMoreFriendsActivityEvent {

    private final List<MutualFriend> mMutualFriends;

    /**
     * The list is kept by reference, not copied, so later changes by the sender show through to
     * handlers.
     */
    public ShowMoreFriendsActivityEvent(List<MutualFriend> friendList) {
        mMutualFriends = friendList;
    }

    public List<MutualFriend> getMutualFriends() {
        return mMutualFriends;
    }
}
