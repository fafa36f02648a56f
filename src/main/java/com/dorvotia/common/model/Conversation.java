/*
 * Gson-mapped conversation summary holding bang and hang ids, the sender, the last message and
 * unread state. Helpers turn the string unread count into an int and classify the conversation by
 * which id is present and by its type flag.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Conversation implements Serializable {
    private static final int FLAG_DOWN_CRUSH = 3;

    @SerializedName("bang_id")
    public String bangId;

    @SerializedName("hang_id")
    public String hangId;

    @SerializedName("sender")
    public Sender sender;

    @SerializedName("message")
    public String lastMessage;

    @SerializedName("timestamp")
    public Date timestamp;

    @SerializedName("msg_unread_count")
    public String unreadCount;

    @SerializedName("msg_read")
    public boolean isRead;

    @SerializedName("type_flag")
    public int typeFlag;

    /**
     * Will return integer count or zero if error.
     * @return unread count
     */
    public int getUnreadCount() {
        try {
            // A null or non-numeric string both raise NumberFormatException, so either one yields
            // 0, while "5" yields 5.
            return Integer.parseInt(unreadCount);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isHang(){
        // An empty string counts as absent, the same as null.
        return hangId != null && !hangId.isEmpty();
    }

    public boolean isBang() {
        return bangId != null && !bangId.isEmpty();
    }

    public boolean isDownCrush() {
        return typeFlag == FLAG_DOWN_CRUSH;
    }
}
