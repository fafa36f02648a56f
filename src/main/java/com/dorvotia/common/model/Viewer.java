/*
 * A profile viewer read by Gson, with fb_id, a photo, a list of picture strings and a location;
 * type has no key annotation and defaults to 0.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Viewer implements Serializable {

    @SerializedName("fb_id")
    public String fb_id;

    @SerializedName("id")
    public String id;

    @SerializedName("photo")
    public String photo;

    @SerializedName("name")
    public String name;

    @SerializedName("birthday")
    public String birthday;

    @SerializedName("pictures")
    public List<String> pictures;


    @SerializedName("location")
    public Location location;


    public int type = 0;
}
