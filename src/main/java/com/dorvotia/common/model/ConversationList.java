/*
 * Response wrapping the list of conversations read from the "convos" key; toString prints that
 * list.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConversationList extends ApiResponse{
    @SerializedName("convos")
    public List<Conversation> mMessages;

    @Override
    public String toString() {
        return "ConversationList{" +
                "mMessages=" + mMessages +
                '}';
    }
}
