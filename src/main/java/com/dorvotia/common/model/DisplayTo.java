/*
 * Both flags are Boolean objects, so a key missing from the JSON leaves the flag null rather than
 * false.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The paywall audience by sex.
 */
public class DisplayTo implements Serializable {
    @SerializedName("display_to_male")
    public Boolean displayToMale;

    @SerializedName("display_to_female")
    public Boolean displayToFemale;
}
