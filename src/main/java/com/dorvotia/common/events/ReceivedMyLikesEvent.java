package com.dorvotia.common.events;

import com.dorvotia.common.model.FriendList;

/**
 * Sent on the Event Bus when the user's list of likes has been received
 */
public class ReceivedMyLikesEvent {

    private FriendList mMyLikesList = null;

    /**
     * This form leaves the likes null, so getMyLikes can return null.
     */
    public ReceivedMyLikesEvent() {
    }

    public ReceivedMyLikesEvent(FriendList myLikes) {

        mMyLikesList = myLikes;
    }

    public FriendList getMyLikes() {
        return mMyLikesList;
    }
}
