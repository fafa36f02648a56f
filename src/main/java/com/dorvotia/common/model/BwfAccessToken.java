package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * The refreshed backend token, under the same "token" key as JWTToken.
 */
public class BwfAccessToken extends ApiResponse {
    @SerializedName("token")
    public String token;
}
