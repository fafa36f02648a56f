package com.dorvotia.common.events;

import com.dorvotia.common.model.FriendList;

/**
 * Sent on the Event Bus when daily picks are received.
 */
public class ReceivedDailyPicksEvent {

    private FriendList mDailyPicks = null;

    /**
     * This form leaves the picks null, so getDailyPicks can return null.
     */
    public ReceivedDailyPicksEvent() {
    }

    public ReceivedDailyPicksEvent(FriendList dailyPicks) {

        mDailyPicks = dailyPicks;
    }

    public FriendList getDailyPicks() {
        return mDailyPicks;
    }
}
