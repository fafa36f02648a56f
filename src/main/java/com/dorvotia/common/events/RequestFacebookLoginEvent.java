package com.dorvotia.common.events;

/**
 * Signals that the user should be logged in with Facebook
 */
public class RequestFacebookLoginEvent {
}
