package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Who sees the paywall, when, and with what content, plus the experiment it belongs to.
 */
public class PaywallDisplaySettings extends ApiResponse implements Serializable {
    @SerializedName("display_to")
    public DisplayTo displayTo;

    @SerializedName("display_conditions")
    public DisplayConditions displayConditions;

    @SerializedName("display_content")
    public DisplayContent displayContent;

    @SerializedName("experiment_id")
    public String experimentId;
}
