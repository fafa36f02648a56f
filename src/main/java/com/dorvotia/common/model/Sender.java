package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Author of a message or conversation. Serializable, since it travels in intent extras and
 * dialog arguments.
 */
public class Sender implements Serializable {
    @SerializedName("name")
    public String name;

    @SerializedName("fb_id")
    public String fbId;

    @SerializedName("profile_pic_url")
    public String profilePicUrl;
}
