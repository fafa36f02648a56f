/*
 * Declares usage counters, a friends-of-friends flag, location fields and a new-user flag as a
 * shared-preferences definition; AppData_ reads and writes them under keys equal to these method
 * names. Unannotated ints and longs default to 0 and strings to "" there.
 */
package com.dorvotia.common.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface AppData
{

    int numberOfActions();

    int numberOfPeopleSeen();

    long timeUsingAppInMillis();

    @DefaultBoolean(false)
    boolean areFriendsOfFriendsEnabled();

    @DefaultBoolean(false)
    boolean hasSentMessage();

    int numberOfNotifications();

    long lastLocationUpdate();

    @DefaultBoolean(false)
    boolean isNewUser();

    /**
     * The stored key keeps the get prefix, and latitude and longitude are held as strings.
     */
    String getLatitude();

    String getLongitude();

    String getLocationName();

}
