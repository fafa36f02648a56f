/*
 * Serializable mutual friend with a name, an id and a gender, plus a transient selection flag that
 * both Gson and Java serialization skip.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MutualFriend implements Serializable {

    public MutualFriend() {}

    public MutualFriend(final String name,
                        final String fbId, final String gender) {
        this.name = name;
        this.fbId = fbId;
        this.gender = gender;
    }

    @SerializedName("name")
    public String name;

    @SerializedName("fb_id")
    public String fbId;
    
    @SerializedName("gender")
    public String gender;

    private transient boolean mSelected;

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(final boolean selected) {
        mSelected = selected;
    }
}
