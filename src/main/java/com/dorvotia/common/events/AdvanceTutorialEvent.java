package com.dorvotia.common.events;

/**
 * Tells the Application activity to move to the next tutorial screen.
 */
public class AdvanceTutorialEvent {}
