/*
 * Bundles a received match with the friend's name, the friend's id and a match id, each read back
 * through its own getter.
 */
package com.dorvotia.common.events;

import com.dorvotia.common.model.Match;

/**
 * Notifies the app match notification has been received.
 */
public class MatchEvent {

    String mFriendName, mMatchId, mFriendId;

    Match mMatch;

    /**
     * Argument order is name, friend id, match, match id; swapping the two id strings still
     * compiles but mixes them up.
     */
    public MatchEvent(String friendName, String friendId, Match iMatch, String matchId) {
        mFriendName = friendName;
        mFriendId = friendId;
        mMatch = iMatch;
        mMatchId = matchId;
    }

    public String getFriendName() {
        return mFriendName;
    }

    public String getMatchId() { return mMatchId; }

    public String getFriendId() {return mFriendId; }

    public Match getMatch() {
        return mMatch;
    }
}
