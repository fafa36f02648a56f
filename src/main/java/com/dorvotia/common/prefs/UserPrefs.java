/*
 * Declares user match and notification preferences with their defaults: an age range of 18 to 70,
 * friends matching on, gender and friends-of-friends matching off, and the email and
 * match-notification flags on.
 */
package com.dorvotia.common.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface UserPrefs
{

    /**
     * Lower end of the age range, 18 by default; nothing here keeps it at or below rightAgeRange.
     */
    @DefaultInt(18)
    int leftAgeRange();

    @DefaultInt(70)
    int rightAgeRange();

    @DefaultBoolean(false)
    boolean matchFemale();

    @DefaultBoolean(false)
    boolean matchMale();

    /**
     * The only match flag that defaults to true; matchFemale and matchMale both start false.
     */
    @DefaultBoolean(true)
    boolean matchFriends();

    @DefaultBoolean(false)
    boolean matchFriendsOfFriends();

    @DefaultBoolean(true)
    boolean emailBangabilityScore();

    @DefaultBoolean(true)
    boolean emailBwfEvents();

    @DefaultBoolean(true)
    boolean emailBwfChanges();

    @DefaultBoolean(true)
    boolean emailNewMessage();

    @DefaultBoolean(true)
    boolean facebookNotificationNewMatch();

    /**
     * Starts true and stays true until something writes false.
     */
    @DefaultBoolean(true)
    boolean hasNotSetInitialMatchPreferences();

}
