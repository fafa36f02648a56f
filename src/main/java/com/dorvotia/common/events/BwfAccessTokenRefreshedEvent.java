package com.dorvotia.common.events;

import com.dorvotia.common.model.BwfAccessToken;

/**
 * Sent on the Event Bus when the backend access token has been refreshed.
 */
public class BwfAccessTokenRefreshedEvent {

    private final BwfAccessToken mBwfAccessToken;

    public BwfAccessTokenRefreshedEvent(BwfAccessToken bwfAccessToken) {
        mBwfAccessToken = bwfAccessToken;
    }

    public BwfAccessToken getBwfAccessToken() {
        return mBwfAccessToken;
    }
}
