package com.dorvotia.common.events;

import com.dorvotia.common.model.FriendList;

/**
 * Sent on Event Bus when an additional list of the user's likes is received
 */
public class ReceiveAdditionalMyLikesEvent {
    private FriendList mFriendsList;
    private boolean wantMore = false;

    /**
     * The getMore flag is stored as given and returned unchanged by requestMoreFriends.
     */
    public ReceiveAdditionalMyLikesEvent(FriendList friendsList, boolean getMore) {

        mFriendsList = friendsList;
        wantMore = getMore;
    }

    public FriendList getFriendsList() {
        return mFriendsList;
    }

    public boolean requestMoreFriends() {
        return wantMore;
    }
}
