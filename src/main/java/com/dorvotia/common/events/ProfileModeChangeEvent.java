package com.dorvotia.common.events;

import com.dorvotia.common.model.Friend;
import com.dorvotia.common.views.ProfileMode;

/**
 * Sent when the user swipes a friend's card into a new mode, or undoes a swipe.
 */
public class ProfileModeChangeEvent {

    private final ProfileMode mPreviousMode;
    private final ProfileMode mMode;
    private final Friend mFriend;

    public ProfileModeChangeEvent(ProfileMode previousMode, ProfileMode mode, Friend friend) {
        mPreviousMode = previousMode;
        mMode = mode;
        mFriend = friend;
    }

    public ProfileMode getPreviousMode() {
        return mPreviousMode;
    }

    public ProfileMode getMode() {
        return mMode;
    }

    public Friend getFriend() {
        return mFriend;
    }
}
