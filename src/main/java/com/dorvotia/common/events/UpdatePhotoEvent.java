package com.dorvotia.common.events;

/**
 * Indicates that the user's profile picture has changed
 */
public class UpdatePhotoEvent {
 }
