/*
 * Server response carrying a coin amount, kept as a string.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CoinResponse extends ApiResponse implements Serializable {
    @SerializedName("amount")
    public String amount;
}
