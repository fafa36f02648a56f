package com.dorvotia.common.events;

import okhttp3.ResponseBody;

/**
 * Sent when an upgrade request has been answered. The body is null when the server sent none.
 */
public class UpgradeEvent {

    private final ResponseBody mResponse;

    public UpgradeEvent(ResponseBody response) {
        mResponse = response;
    }

    public ResponseBody getResponse() {
        return mResponse;
    }
}
