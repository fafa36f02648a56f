package com.dorvotia.common.events;

/**
 * Indicates that a new message has been received.
 */
public class NewMsgEvent {
}
