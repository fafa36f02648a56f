/*
 * Base Gson model that each notification subtype here extends, holding the action string, the
 * timestamp and a seen flag mapped from the JSON key has_been_seen.
 */
package com.dorvotia.common.notifications.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class BaseNotification
{

    @SerializedName("action")
    public String action;

    @SerializedName("timestamp")
    public Date timestamp;

    @SerializedName("has_been_seen")
    private boolean mHasBeenSeen;


    public boolean hasBeenSeen()
    {
        return mHasBeenSeen;
    }

    /**
     * Setting is one-way: this class offers no way to clear the flag once raised.
     */
    public void setHasBeenSeen()
    {
        mHasBeenSeen = true;
    }

}
