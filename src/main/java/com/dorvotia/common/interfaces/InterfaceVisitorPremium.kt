/*
 * Callback contract for reacting when a friend or viewer item is tapped.
 */
package com.dorvotia.common.interfaces

import com.dorvotia.common.model.Friend
import com.dorvotia.common.model.Viewer

interface InterfaceVisitorPremium {

    fun onClickedFriend(friend: Friend)

    fun onClickedVisitor(viewer: Viewer)

}
