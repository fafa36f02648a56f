/*
 * Gives typed read and write access to a private SharedPreferences file named "UserPrefs" holding
 * match filters, email and Facebook notification switches, and an age range. Each reader method
 * returns a field handle bound to one key and the default used when nothing is stored, while
 * edit() returns UserPrefsEditor_, whose methods bind the same keys for writing. Reads and writes
 * meet only through those key strings, so a key renamed on one side but not the other makes reads
 * fall back to their defaults.
 */
package com.dorvotia.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class UserPrefs_ extends SharedPreferencesHelper {

    /**
     * Every instance opens the same file in MODE_PRIVATE through the given Context, so separate
     * instances see one shared store.
     */
    public UserPrefs_(Context context_) {
        super(context_.getSharedPreferences("UserPrefs", android.content.Context.MODE_PRIVATE));
    }

    /**
     * Each call builds a new editor over the same SharedPreferences, so values written through it
     * are read back by the field methods above.
     */
    public UserPrefsEditor_ edit() {
        return new UserPrefsEditor_(getSharedPreferences());
    }

    /**
     * Defaults to true, so on a fresh install with nothing stored the initial match preferences
     * count as not yet set.
     */
    public BooleanPrefField hasNotSetInitialMatchPreferences() {
        return booleanField("hasNotSetInitialMatchPreferences", true);
    }

    public BooleanPrefField matchMale() {
        return booleanField("matchMale", false);
    }

    public BooleanPrefField matchFemale() {
        return booleanField("matchFemale", false);
    }

    /**
     * Friends default to true and friends of friends to false, so a new user matches direct
     * friends only.
     */
    public BooleanPrefField matchFriends() {
        return booleanField("matchFriends", true);
    }

    public BooleanPrefField matchFriendsOfFriends() {
        return booleanField("matchFriendsOfFriends", false);
    }

    public BooleanPrefField emailNewMessage() {
        return booleanField("emailNewMessage", true);
    }

    public BooleanPrefField emailBangabilityScore() {
        return booleanField("emailBangabilityScore", true);
    }

    public BooleanPrefField emailBwfEvents() {
        return booleanField("emailBwfEvents", true);
    }

    public BooleanPrefField emailBwfChanges() {
        return booleanField("emailBwfChanges", true);
    }

    public BooleanPrefField facebookNotificationNewMatch() {
        return booleanField("facebookNotificationNewMatch", true);
    }

    /**
     * With nothing stored the range reads as 18 to 70; nothing here keeps left at or below right,
     * so writers must keep that order.
     */
    public IntPrefField leftAgeRange() {
        return intField("leftAgeRange", 18);
    }

    public IntPrefField rightAgeRange() {
        return intField("rightAgeRange", 70);
    }

    /**
     * The type parameter lets each field's setter return this editor, so several writes can be
     * chained before they are stored.
     */
    public static final class UserPrefsEditor_
            extends EditorHelper<UserPrefsEditor_> {

        UserPrefsEditor_(SharedPreferences sharedPreferences_) {
            super(sharedPreferences_);
        }

        /**
         * Editor fields carry no default, only the key, which must match the reader method's key
         * exactly.
         */
        public BooleanPrefEditorField<UserPrefsEditor_> hasNotSetInitialMatchPreferences() {
            return booleanField("hasNotSetInitialMatchPreferences");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> matchMale() {
            return booleanField("matchMale");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> matchFemale() {
            return booleanField("matchFemale");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> matchFriends() {
            return booleanField("matchFriends");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> matchFriendsOfFriends() {
            return booleanField("matchFriendsOfFriends");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> emailNewMessage() {
            return booleanField("emailNewMessage");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> emailBangabilityScore() {
            return booleanField("emailBangabilityScore");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> emailBwfEvents() {
            return booleanField("emailBwfEvents");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> emailBwfChanges() {
            return booleanField("emailBwfChanges");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> facebookNotificationNewMatch() {
            return booleanField("facebookNotificationNewMatch");
        }

        public IntPrefEditorField<UserPrefsEditor_> leftAgeRange() {
            return intField("leftAgeRange");
        }

        public IntPrefEditorField<UserPrefsEditor_> rightAgeRange() {
            return intField("rightAgeRange");
        }
    }
}
