package com.dorvotia.common.events;

/**
 * Signals that downs for friends of friends was enabled
 */
public class FriendsOfFriendsEnabledEvent {
}
