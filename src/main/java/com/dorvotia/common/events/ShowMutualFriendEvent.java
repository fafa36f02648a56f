package com.dorvotia.common.events;

import com.dorvotia.common.model.MutualFriend;

/**
 * Sent on the Event Bus when a mutual friend is tapped.  The activity or fragment
 * handling it is responsible for opening the related mutual friends fragment
 */
public class ShowMutualFriendEvent {

    MutualFriend mMutualFriend;

    /**
     * Stores the friend as given. The field is package-private, so code in this package can
     * reassign it.
     */
    public ShowMutualFriendEvent(MutualFriend mutualFriend) {
        mMutualFriend = mutualFriend;
    }

    public MutualFriend getMutualFriend() {
        return mMutualFriend;
    }
}
