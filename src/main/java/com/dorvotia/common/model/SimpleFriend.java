/*
 * Name and fb_id pair that is passed around as a Serializable extra; mSelected holds
 * list-selection state only in memory.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SimpleFriend implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("fb_id")
    public String fbId;

    public SimpleFriend() {
    }

    public SimpleFriend(String name, String fbId) {
        this.name = name;
        this.fbId = fbId;
    }

    /**
     * transient keeps selection out of both Gson output and Java serialization, so it comes back
     * false after either round trip.
     */
    private transient boolean mSelected;

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

}
