/*
 * Response holding a page of friends plus account data (id, access token and interest), a
 * fofs-available flag, a dp message and a current position. The copy constructor shares the
 * friends list and the message with its source by reference.
 */
package com.dorvotia.common.model;

import com.dorvotia.common.utils.ListUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FriendList extends ApiResponse implements Serializable {
    @SerializedName("results")
    public List<Friend> friends;

    @SerializedName("id")
    public int bwfId;

    @SerializedName("access_token")
    public String bwfAccessToken;

    @SerializedName("interested_in")
    public String interestedIn;

    @SerializedName("fofs_available")
    public boolean fofsAvailable;

    @SerializedName("dp_message")
    public DpMessage dpMessage;

    @SerializedName("current_position")
    public int currentPosition;

    public boolean hasFriends() {
        return ListUtils.isNotEmpty(friends);
    }

    public FriendList() {}
    public FriendList(final FriendList friendList) {
        // currentPosition is not copied, so the copy starts at 0.
        this.friends = friendList.friends;
        this.bwfId = friendList.bwfId;
        this.interestedIn = friendList.interestedIn;
        this.fofsAvailable = friendList.fofsAvailable;
        this.bwfAccessToken = friendList.bwfAccessToken;
        this.dpMessage = friendList.dpMessage;
    }
}
