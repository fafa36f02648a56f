/*
 * Gson holder for a results list of SimpleFriend entries.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BestFriends {
    @SerializedName("results")
    public List<SimpleFriend> friends;
}
