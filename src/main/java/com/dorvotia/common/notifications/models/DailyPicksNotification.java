/*
 * Gson model for a notification that adds a single alert string to the shared base fields.
 */
package com.dorvotia.common.notifications.models;

import com.google.gson.annotations.SerializedName;

public class DailyPicksNotification extends BaseNotification
{

    @SerializedName("alert")
    public String alert;

}
