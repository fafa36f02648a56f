/*
 * Response holding per-action counts for likes, sweet likes, down or date and profile views, each
 * paired with a Boolean flag, plus one more flag for profile creation. The flags are boxed, so a
 * key missing from the JSON leaves null rather than false, and callers must check for null before
 * unboxing.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DisplayConditions extends ApiResponse implements Serializable{
    @SerializedName("amount_of_likes")
    public int amountOfLikes;

    @SerializedName("amount_of_sweet_like")
    public int amountOfSweetLike;

    @SerializedName("amount_of_down_or_date")
    public int amountOfDownOrDate;

    @SerializedName("amount_of_profile_views")
    public int amountOfProfileViews;

    @SerializedName("after_amount_of_likes")
    public Boolean afterAmountOfLikes;

    @SerializedName("after_amount_of_sweet_like")
    public Boolean afterAmountOfSweetLike;

    @SerializedName("after_amount_of_down_or_date")
    public Boolean afterAmountOfDownOrDate;

    @SerializedName("after_amount_of_profile_views")
    public Boolean afterAmountOfProfileViews;

    @SerializedName("after_profile_creation")
    public Boolean afterProfileCreation;
}
