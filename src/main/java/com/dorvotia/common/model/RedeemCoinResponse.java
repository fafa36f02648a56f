/*
 * API response for redeeming coins, carrying two integers, amount and added, which stay 0 when
 * their keys are absent.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RedeemCoinResponse extends ApiResponse implements Serializable {

    @SerializedName("amount")
    public int amount;

    @SerializedName("added")
    public int added;
}
