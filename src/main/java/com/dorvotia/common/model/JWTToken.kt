/*
 * Wraps a token read from the JSON field named token.
 */
package com.dorvotia.common.model

import com.google.gson.annotations.SerializedName

data class JWTToken(
    @SerializedName("token")
    val jwtToken: String
)
