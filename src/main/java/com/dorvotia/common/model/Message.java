/*
 * Chat message with a sender, text, timestamp, id and read flag, ordered by timestamp.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Message implements Comparable<Message>{
    @SerializedName("sender")
    public Sender sender;

    @SerializedName("message")
    public String text;
    
    @SerializedName("timestamp")
    public Date timestamp;

    @SerializedName("id")
    public int id;

    @SerializedName("read_status")
    public boolean isRead;
    
    @Override
    public int compareTo(Message msg) {
    	// Earlier timestamps sort first; a null timestamp on either side throws
    	// NullPointerException.
    	return timestamp.compareTo(msg.timestamp);
    }

    @Override
    public String toString() {
        return "Message{" +
                "sender=" + sender +
                ", text='" + text + '\'' +
                '}';
    }
}
