/*
 * Gson model for a notification that carries a list of SimpleFriend entries from the JSON key
 * new_friends, on top of the shared base fields.
 */
package com.dorvotia.common.notifications.models;

import com.dorvotia.common.model.SimpleFriend;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewFriendsNotification extends BaseNotification
{

    @SerializedName("new_friends")
    public ArrayList<SimpleFriend> newFriends;

}
