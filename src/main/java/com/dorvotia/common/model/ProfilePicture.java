/*
 * Holds one profile photo that Gson reads from the keys object_id, src_big and src_big_height;
 * toString prints all three fields for logging.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfilePicture implements Serializable {
    @SerializedName("object_id")
    public String id;

    @SerializedName("src_big")
    public String url;
    
    @SerializedName("src_big_height")
    public int height;

    @Override
    public String toString() {
        return "ProfilePicture{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", height=" + height +
                '}';
    }
}
