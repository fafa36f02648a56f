/*
 * Response holding a thread id and its messages; sortMessages orders them in place, oldest first,
 * and throws if the list is null.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class MessageThread extends ApiResponse {
    @SerializedName("id")
    public int id;

    @SerializedName("messages")
    public List<Message> messages;

    public void sortMessages(){
        Collections.sort(messages);
    }
}
