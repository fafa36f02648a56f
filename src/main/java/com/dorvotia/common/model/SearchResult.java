/*
 * One search hit on top of ApiResponse, giving a person's name, location, sex and fb_id as plain
 * strings.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchResult extends ApiResponse implements Serializable {
    @SerializedName("name")
    public String name;

    @SerializedName("loc")
    public String location;

    @SerializedName("sex")
    public String sex;

    @SerializedName("fb_id")
    public String fbId;
}
