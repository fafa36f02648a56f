/*
 * Mutable profile fields for a new user, all nullable and defaulting to null.
 */
package com.dorvotia.common.model

import com.google.gson.annotations.SerializedName

data class NewUser(
    var name: String? = null,
    var birthday: String? = null,
    var gender: String? = null,
    @SerializedName("interested_in")
    var intrestingIn: String? = null,
    @SerializedName("pictures")
    var pictures: NewUserPictures? = null
)
