/*
 * Reads and writes the AppData preferences file. Each reader method returns a typed field bound to
 * one key and its default, while edit returns an editor whose field methods return the editor
 * itself, so several puts can be chained before applying them together. Both sides must use
 * identical key strings for a write to be seen by a read.
 */
package com.dorvotia.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppData_ extends SharedPreferencesHelper {

	public AppData_(final Context context) {
		// The file name "AppData" and private mode decide where values live; renaming the file
		// would leave stored values behind.
		super(context.getSharedPreferences("AppData", Context.MODE_PRIVATE));
	}

	/**
	 * Each call wraps the same SharedPreferences in a new editor; queued puts take effect once the
	 * editor's apply is called.
	 */
	public AppDataEditor_ edit() {
		return new AppDataEditor_(getSharedPreferences());
	}

	public IntPrefField numberOfActions() {
		// Reads 0 until a value is written under "numberOfActions".
		return intField("numberOfActions", 0);
	}

	public IntPrefField numberOfPeopleSeen() {
		return intField("numberOfPeopleSeen", 0);
	}

	public LongPrefField timeUsingAppInMillis() {
		// Elapsed time is stored as a long in milliseconds, 0 until written.
		return longField("timeUsingAppInMillis", 0);
	}

	public BooleanPrefField areFriendsOfFriendsEnabled() {
		return booleanField("areFriendsOfFriendsEnabled", false);
	}

	public BooleanPrefField hasSentMessage() {
		return booleanField("hasSentMessage", false);
	}

	public IntPrefField numberOfNotifications() {
		return intField("numberOfNotifications", 0);
	}

	public LongPrefField lastLocationUpdate() {
		// A long under "lastLocationUpdate", 0 if never written.
		return longField("lastLocationUpdate", 0);
	}

	public BooleanPrefField isNewUser() {
		// Reads false until set, so the flag must be written explicitly to mark a user as new.
		return booleanField("isNewUser", false);
	}

	public StringPrefField getLatitude() {
		// The key is the literal "getLatitude"; changing it to "latitude" would make existing
		// stored values unreachable. Reads "" when absent.
		return stringField("getLatitude", "");
	}

	public StringPrefField getLongitude() {
		return stringField("getLongitude", "");
	}

	public StringPrefField getLocationName() {
		return stringField("getLocationName", "");
	}

	/**
	 * Each field method returns an editor field typed on this editor, so a put hands the editor
	 * back for the next chained call.
	 */
	public static final class AppDataEditor_ extends EditorHelper<AppDataEditor_> {

		AppDataEditor_(final SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}

		public IntPrefEditorField<AppDataEditor_> numberOfActions() {
			// Must match the reader's key exactly, or writes land under a key the reader never
			// queries.
			return intField("numberOfActions");
		}

		public IntPrefEditorField<AppDataEditor_> numberOfPeopleSeen() {
			return intField("numberOfPeopleSeen");
		}

		public LongPrefEditorField<AppDataEditor_> timeUsingAppInMillis() {
			return longField("timeUsingAppInMillis");
		}

		public BooleanPrefEditorField<AppDataEditor_> areFriendsOfFriendsEnabled() {
			return booleanField("areFriendsOfFriendsEnabled");
		}

		public BooleanPrefEditorField<AppDataEditor_> hasSentMessage() {
			return booleanField("hasSentMessage");
		}

		public IntPrefEditorField<AppDataEditor_> numberOfNotifications() {
			return intField("numberOfNotifications");
		}

		public LongPrefEditorField<AppDataEditor_> lastLocationUpdate() {
			return longField("lastLocationUpdate");
		}

		public BooleanPrefEditorField<AppDataEditor_> isNewUser() {
			return booleanField("isNewUser");
		}

		public StringPrefEditorField<AppDataEditor_> getLatitude() {
			// Keeps the same get-prefixed key as the reader side.
			return stringField("getLatitude");
		}

		public StringPrefEditorField<AppDataEditor_> getLongitude() {
			return stringField("getLongitude");
		}

		public StringPrefEditorField<AppDataEditor_> getLocationName() {
			return stringField("getLocationName");
		}

	}
}
