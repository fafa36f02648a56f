/*
 * User profile read by Gson, covering identity, photos, birthday, work and school, subscription
 * and remaining sweets, plus on/off email and match notification settings. Timestamps and the
 * birthday stay as raw strings, and booleans and counts whose keys are absent fall back to false
 * and 0.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

public class User extends ApiResponse {
    @SerializedName("name")
    public String name;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("gender")
    public String gender;

    /**
     * profile_pics arrives as a single string, not as a list like Viewer.pictures.
     */
    @SerializedName("profile_pics")
    public String profilePics;

    @SerializedName("profile_pic_url")
    public String profilePicUrl;

    @SerializedName("interested_in")
    public String intrestedIn;
    
    @SerializedName("about_me")
    public String about_me;

    @SerializedName("updated_at")
    public String updatedAt;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("disabled")
    public boolean disabled;

    @SerializedName("subscription_until")
	public String subscriptionUntil;
    
    @SerializedName("sweets_remaining")
    public int sweetsRemaining;
    
    @SerializedName("dob")
    public String birthday;

    @SerializedName("work")
    public String work;

    @SerializedName("school")
    public String school;

    @SerializedName("email_about_actions")
    public boolean emailAboutAction;

    @SerializedName("email_about_bangability_update")
    public boolean emailAboutBangabilityUpdate;

    @SerializedName("email_about_product_updates")
    public boolean emailAboutProductUpdates;

    @SerializedName("email_about_events")
    public boolean emailAboutEvents;

    @SerializedName("fb_bang_match_notification")
    public boolean facebookNotificationMatch;
}
