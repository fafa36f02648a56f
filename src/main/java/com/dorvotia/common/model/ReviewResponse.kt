/*
 * Review result carrying a URL, an md5 value and a review status.
 */
package com.dorvotia.common.model

import com.google.gson.annotations.SerializedName

class ReviewResponse(
    val url: String,
    val md5: String,
    @SerializedName("review_status")
    val status: ReviewType
)
