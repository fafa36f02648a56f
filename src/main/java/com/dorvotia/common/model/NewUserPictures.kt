/*
 * Holds the profile picture URL, serialized under the JSON key profile.
 */
package com.dorvotia.common.model

import com.google.gson.annotations.SerializedName

data class NewUserPictures(
    @SerializedName("profile")
    val imageURL: String,
)
