/*
 * Gson model for a message notification: a sender, optional hang and bang ids, a message text, a
 * read flag and an unread count that arrives as a string. The helper methods turn those raw fields
 * into an int count and into checks on which id is present.
 */
package com.dorvotia.common.notifications.models;

import com.dorvotia.common.model.Sender;
import com.dorvotia.common.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageNotification extends BaseNotification implements Serializable
{

    @SerializedName("sender")
    public Sender sender;

    @SerializedName("bang_id")
    public String bangId;

    @SerializedName("hang_id")
    public String hangId;

    @SerializedName("msg_unread_count")
    public String unreadCount;

    @SerializedName("message")
    public String message;

    @SerializedName("msg_read")
    public boolean isRead;


    /**
     * The count is kept as a string, so any value that does not parse falls back to 0. For example
     * "3" gives 3, while "", "abc" or a null field give 0, since Integer.parseInt throws
     * NumberFormatException for each.
     */
    public int getUnreadCount()
    {
        try
        {
            return Integer.parseInt(unreadCount);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * The two ids are not exclusive; isHang and isBang can both return true for one notification.
     */
    public boolean hasHangOrBangSet()
    {
        return StringUtils.isNotBlank(hangId) || StringUtils.isNotBlank(bangId);
    }

    public boolean isHang()
    {
        return StringUtils.isNotBlank(hangId);
    }

    public boolean isBang()
    {
        return StringUtils.isNotBlank(bangId);
    }

}
