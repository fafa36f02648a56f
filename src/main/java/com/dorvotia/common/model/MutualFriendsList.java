package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Mutual friends under "results".
 */
public class MutualFriendsList {
    @SerializedName("results")
    public List<MutualFriend> friends;
}
