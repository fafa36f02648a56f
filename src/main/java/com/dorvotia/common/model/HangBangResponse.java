/*
 * Response to a hang or bang vote, with both ids, the result flags and the match status.
 */
package com.dorvotia.common.model;

import com.dorvotia.common.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

public class HangBangResponse extends ApiResponse{
    @SerializedName("hang_id")
    public String hangId;

    @SerializedName("bang_id")
    public String bangId;

    @SerializedName("fuck_id")
    public String fuckId;

    @SerializedName("is_fucking")
    public boolean isBang;

    @SerializedName("type_flag")
    public int typeFlag;

    @SerializedName("match_status")
    public String matchStatus;

    public String getMatchId() {
        // The hang id wins when StringUtils reports it not blank; otherwise bangId is returned,
        // even if that is null.
        if(StringUtils.isNotBlank(hangId)){
            return hangId;
        }

        return bangId;
    }
}
