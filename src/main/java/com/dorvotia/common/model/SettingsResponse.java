/*
 * Gson-mapped response holding one user's settings: record ids, timestamps kept as raw strings,
 * email and notification flags, the subscription end and a remaining count. Gson fills each public
 * field by the key in its SerializedName annotation.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

public class SettingsResponse extends ApiResponse {

    @SerializedName("id")
    public String id;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("email_about_events")
    public boolean emailAboutEvents;

    @SerializedName("email_about_actions")
    public boolean emailAboutAction;

    @SerializedName("email_about_bangability_update")
    public boolean emailAboutBangabilityUpdate;

    @SerializedName("email_about_product_updates")
    public boolean emailAboutProductUpdates;

    @SerializedName("subscription_until")
    public String subscriptionUntil;

    /**
     * Gson leaves a primitive field at 0 when its key is absent, so a missing count reads as zero.
     */
    @SerializedName("sweets_remaining")
    public int sweetsRemaining;

    @SerializedName("updated_at")
    public String updatedAt;

    @SerializedName("fb_bang_match_notification")
    public boolean facebookNotificationMatch;

}
