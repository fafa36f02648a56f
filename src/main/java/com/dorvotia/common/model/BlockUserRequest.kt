/*
 * Request body that names, by external id, the user to block.
 */
package com.dorvotia.common.model

data class BlockUserRequest(
    val external_id: String
)
