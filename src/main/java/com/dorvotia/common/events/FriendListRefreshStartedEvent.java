package com.dorvotia.common.events;

/**
 * Indicates that a new list of friends is being requested.
 */
public class FriendListRefreshStartedEvent {
}
