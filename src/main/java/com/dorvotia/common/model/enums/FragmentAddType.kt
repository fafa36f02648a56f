/*
 * Numbers the profile-setup steps; fromInt maps an Int back and throws NoSuchElementException when
 * no step matches.
 */
package com.dorvotia.common.model.enums

enum class FragmentAddType(val value: Int) {
    NAME(0),
    BIRTHDAY(1),
    GENDER(2),
    INTRESTING(3),
    PHOTO(4);

    companion object {
        fun fromInt(value: Int) = FragmentAddType.values().first { it.value == value }
    }
}
