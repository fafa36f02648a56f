/*
 * Response wrapping a results list of Friend objects.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendsWrapper extends ApiResponse{
    @SerializedName("results")
    public List<Friend> friends;
}
