/*
 * Outcome of an action taken on a user, including a failure case.
 */
package com.dorvotia.common.model.enums

enum class OptionUserType {
    REPORTED,
    BLOCKED,
    ERROR
}
