/*
 * Selects whether FragmentList loads and shows visitors or likes.
 */
package com.dorvotia.common.fragment

enum class FragmentListType {
    VISITOR, LIKE
}
