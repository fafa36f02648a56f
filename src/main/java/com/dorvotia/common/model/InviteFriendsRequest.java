/*
 * Builds the JSON body for a friend invite: a private_message object holding the message, the
 * subject and a friend_ids list whose objects each wrap one id. A request can only be made through
 * newRequest, since its constructor is private.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsRequest {
    @SerializedName("private_message")
    public PrivateMessage privateMessage;

    private InviteFriendsRequest() {}

    public static InviteFriendsRequest newRequest(String subject, String message, List<SimpleFriend> friends) {

        InviteFriendsRequest request = new InviteFriendsRequest();
        request.privateMessage = new PrivateMessage();
        request.privateMessage.message = message;
        request.privateMessage.subject = subject;

        request.privateMessage.friendIds = new ArrayList<>();
        // Friend order is kept; a null list throws, and an empty list gives an empty friend_ids
        // array.
        for (SimpleFriend friend : friends) {
            // Each SimpleFriend contributes its fbId, so two friends give two friend_id objects.
            request.privateMessage.friendIds.add(PrivateMessage.FriendId.newFriendId(friend.fbId));
        }

        return request;
    }

    static class PrivateMessage {
        @SerializedName("message")
        public String message;

        @SerializedName("subject")
        public String subject;

        @SerializedName("friend_ids")
        public List<FriendId> friendIds;

        static class FriendId {
            @SerializedName("friend_id")
            public String friendId;

            private FriendId() {}

            public static FriendId newFriendId(String fbId) {
                FriendId friendId = new FriendId();
                friendId.friendId = fbId;
                return friendId;
            }
        }
    }
}
