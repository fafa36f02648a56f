/*
 * Gson model for a notification that adds an event name, a message and a URL string to the shared
 * base fields.
 */
package com.dorvotia.common.notifications.models;

import com.google.gson.annotations.SerializedName;

public class EventNotification extends BaseNotification
{

    @SerializedName("event_name")
    public String eventName;

    @SerializedName("message")
    public String message;

    @SerializedName("url")
    public String url;

}
