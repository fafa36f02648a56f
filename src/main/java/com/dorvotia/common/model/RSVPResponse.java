/*
 * API response that adds the returned rsvp_status string to the fields inherited from ApiResponse.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

public class RSVPResponse extends ApiResponse {

    @SerializedName("rsvp_status")
    public String rsvp_status;

}
