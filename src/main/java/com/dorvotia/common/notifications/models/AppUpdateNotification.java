/*
 * Gson model for a notification that carries only a free-text message on top of the shared base
 * fields.
 */
package com.dorvotia.common.notifications.models;

import com.google.gson.annotations.SerializedName;

public class AppUpdateNotification extends BaseNotification
{

    @SerializedName("message")
    public String message;

}
