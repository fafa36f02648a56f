/*
 * Response wrapping the events list, which get returns as the stored list itself, so any changes
 * the caller makes affect this object.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PartiesList extends ApiResponse {

    @SerializedName("events")
    private List<Party> mParties;

    @Override
    public String toString() {
        return "PartiesList{" +
                "mParties=" + mParties +
                '}';
    }

    public List<Party> get() {
        return mParties;
    }
}
