package com.dorvotia.common.events;

import java.util.ArrayList;

/**
 * Sent on the Event Bus when the gallery photo URLs of a user have been looked up.
 */
public class ReceivedGalleryUrlsEvent {

    private final String mFbId;
    private final ArrayList<String> mUrls;

    public ReceivedGalleryUrlsEvent(String fbId, ArrayList<String> urls) {
        mFbId = fbId;
        mUrls = urls;
    }

    public String getFbId() {
        return mFbId;
    }

    public ArrayList<String> getUrls() {
        return mUrls;
    }
}
