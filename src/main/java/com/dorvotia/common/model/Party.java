/*
 * Event entry with a name, place, address, description, images, animation content and RSVP status.
 * Start and end are Date fields, while when and time stay as strings. It extends ApiResponse, so
 * it also carries the error fields, and toString prints only the name.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Party extends ApiResponse {

    @SerializedName("id")
    public int id;

    @SerializedName("rsvp_status")
    public String rsvp_status;

    @SerializedName("name")
    public String name;

    @SerializedName("place")
    public String place;

    @SerializedName("where")
    public String where;

    @SerializedName("about")
    public String about;

    @SerializedName("when")
    public String when;

    @SerializedName("end_at")
    public Date end_at;

    @SerializedName("time")
    public String time;

    @SerializedName("bg_image")
    public String bg_image;

    @SerializedName("thumb_image")
    public String thumb_image;

    @SerializedName("animation_text")
    public String animation_text;

    @SerializedName("animation_image")
    public String animation_image;

    @SerializedName("address")
    public String address;

    @SerializedName("start_at")
    public Date start_at;

    @Override
    public String toString() {
        return "Party{" +
                "name=" + name +
                '}';
    }
}
