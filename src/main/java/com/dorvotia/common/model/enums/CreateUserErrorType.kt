/*
 * Lists the ways creating a user can fail, image-related or general.
 */
package com.dorvotia.common.model.enums

enum class CreateUserErrorType {

    WRONG_IMAGE_URL,
    WRONG_LOADING_IMAGE,
    FOUND_NUDITY,
    ERROR_CREATE_USER

}
