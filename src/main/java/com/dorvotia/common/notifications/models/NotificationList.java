/*
 * Groups the five notification types into one Gson model, one list per JSON key. Callers build an
 * empty container with the boolean constructor or let Gson fill one, then use hasNotifications to
 * see whether any category holds entries.
 */
package com.dorvotia.common.notifications.models;

import com.dorvotia.common.utils.ListUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NotificationList
{

    @SerializedName("matches")
    public List<MatchNotification> matches;

    @SerializedName("messages")
    public List<MessageNotification> messages;

    @SerializedName("events")
    public List<EventNotification> events;

    @SerializedName("new_friends")
    public List<NewFriendsNotification> newFriends;

    @SerializedName("app_updates")
    public List<AppUpdateNotification> appUpdates;


    /**
     * Leaves every list null; Gson fills only the keys present in the JSON, so absent categories
     * stay null.
     */
    public NotificationList()
    {
    }

    /**
     * Passing true gives five empty lists that callers can add to at once; passing false behaves
     * like the no-argument constructor and leaves them null.
     */
    public NotificationList(boolean init)
    {
        if (init)
        {
            matches = new ArrayList<>();
            messages = new ArrayList<>();
            events = new ArrayList<>();
            newFriends = new ArrayList<>();
            appUpdates = new ArrayList<>();
        }
    }

    public boolean hasNotifications()
    {
        // True as soon as any one of the five lists is reported non-empty by ListUtils.isNotEmpty;
        // the remaining checks are then skipped.
        return ListUtils.isNotEmpty(matches) || ListUtils.isNotEmpty(messages) || ListUtils.isNotEmpty(events) || ListUtils.isNotEmpty(newFriends) || ListUtils.isNotEmpty(appUpdates);
    }

}
