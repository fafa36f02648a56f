/*
 * Gson model for a notification that adds a string id, from JSON key fb_id, and a name to the
 * shared base fields.
 */
package com.dorvotia.common.notifications.models;

import com.google.gson.annotations.SerializedName;

public class MatchNotification extends BaseNotification
{

    @SerializedName("fb_id")
    public String fbId;

    @SerializedName("name")
    public String name;

}
