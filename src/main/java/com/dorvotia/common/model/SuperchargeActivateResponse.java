/*
 * Response for activating supercharge; the valid_until string sits in a nested object under the
 * "supercharge" key and is read into SuperchargeWrapper.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SuperchargeActivateResponse extends ApiResponse implements Serializable {
    @SerializedName("supercharge")
    public SuperchargeWrapper wrapper;

    public static class SuperchargeWrapper extends ApiResponse implements Serializable {
        @SerializedName("valid_until")
        public String timestamp;
    }
}
