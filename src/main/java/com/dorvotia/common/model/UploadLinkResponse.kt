/*
 * Upload target: a URL with parameters and the picture URL without them.
 */
package com.dorvotia.common.model

import com.google.gson.annotations.SerializedName

data class UploadLinkResponse(
    @SerializedName("upload_url")
    var linkWithParams: String,
    @SerializedName("picture")
    var linkWithoutParams: String
)
