/*
 * Subtype of FriendList that adds no fields or behavior.
 */
package com.dorvotia.common.model;

public class AttendeesFriends extends FriendList {

}
