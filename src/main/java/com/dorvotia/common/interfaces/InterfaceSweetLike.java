/*
 * Callback reporting the friend picked for a sweet like, along with its type and a custom message.
 */
package com.dorvotia.common.interfaces;

import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.SweetLikeType;

public interface InterfaceSweetLike {
    public void onSweetLikeTargetSelected(Friend friend, SweetLikeType type, String customMessage);
}
