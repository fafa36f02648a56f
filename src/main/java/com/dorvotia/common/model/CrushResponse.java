/*
 * Response to a crush action: it maps the result id, the is_fucking boolean, and the type flag and
 * match status, both kept as strings.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CrushResponse extends ApiResponse implements Serializable {
    @SerializedName("fuck_id")
    public String fuckId;

    @SerializedName("is_fucking")
    public boolean isFucking;

    @SerializedName("type_flag")
    public String typeFlag;

    @SerializedName("match_status")
    public String matchStatus;
}
