/*
 * Review statuses; Gson maps the JSON values pass and moderated onto these constants.
 */
package com.dorvotia.common.model

import com.google.gson.annotations.SerializedName

enum class ReviewType(val value: String) {
    @SerializedName("pass")
    PASS("pass"),

    @SerializedName("moderated")
    REJECTED("moderated")
}
