/*
 * Drives the app from launch to the daily-pick screen with friends-of-friends matching on, and
 * waits until a start of ServiceProfilePhotoChecker is requested. It then runs that service with
 * the requested intent after a parcel round trip, as happens on a device, and reads the
 * "profile_photo" preferences the service fills. The backend holds two friends of the friend: one
 * with two pictures and one with none. The first should be stored as a JSON object whose "url"
 * array keeps upload order, and the second as an empty string.
 */
package com.dorvotia.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;

import com.dorvotia.AppHarness;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.activities.ActivityMain_;
import com.dorvotia.common.prefs.GlobalData_;
import com.dorvotia.common.prefs.UserPrefs_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ServiceProfilePhotoCheckerTest {

    @Test
    public void friendListStartsTheCheckThatStoresGoodPhotos() throws Exception {
        AppHarness.freshProcess();
        Backend backend = AppHarness.backend();
        backend.addUser("pc601", "Alex Doe", "male", "female", "4/12/1990");
        backend.addUser("pc601-friend", "Sam Roe", "male", "female", "2/2/1990");
        backend.addFriends("pc601", "pc601-friend");
        // Only pc601-fof0 gets pictures below, so the two stored entries should differ: a URL list
        // for this user and an empty value for pc601-fof1.
        backend.addUser("pc601-fof0", "Ann Lee", "female", "male", "5/20/1992").addProperty("loc_name", "Boston");
        backend.addUser("pc601-fof1", "Bea Cruz", "female", "male", "5/20/1992");
        backend.addFriends("pc601-friend", "pc601-fof0");
        backend.addFriends("pc601-friend", "pc601-fof1");
        String first = backend.addPicture("pc601-fof0", new byte[] {1, 2, 3});
        String second = backend.addPicture("pc601-fof0", new byte[] {4, 5, 6});

        AppHarness.signIn("pc601");
        // Both flags are written before the launch, so the first screen already reads them.
        new GlobalData_(RuntimeEnvironment.getApplication()).hasShownTutorial().put(true);
        new UserPrefs_(RuntimeEnvironment.getApplication()).matchFriendsOfFriends().put(true);
        // The launch is followed screen by screen, waiting up to 20 s at each, until the
        // daily-pick screen is reached.
        Activity screen = AppHarness.launch(ActivityMain_.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        while (!(screen instanceof ActivityDailyPick_)) screen = AppHarness.awaitNext(screen, 20000);
        // A one-slot array lets the lambda keep the matching intent, because a lambda may only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        assertTrue(AppHarness.waitFor(() -> {
            // Each call takes one intent off the started-services record. Starts of other services
            // are consumed across polls until the checker's intent turns up.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && new ComponentName(RuntimeEnvironment.getApplication(), ServiceProfilePhotoChecker.class).equals(next.getComponent())) started[0] = next;
            return started[0] != null;
        }, 20000));

        // The intent crosses to the service parcelled, as on a device.
        Parcel parcel = Parcel.obtain();
        started[0].writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before createFromParcel reads it. Otherwise
        // reading begins after the written data.
        parcel.setDataPosition(0);
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first plain start of the
        // service.
        Robolectric.buildService(ServiceProfilePhotoChecker.class, Intent.CREATOR.createFromParcel(parcel)).create().startCommand(0, 1);
        SharedPreferences checked = RuntimeEnvironment.getApplication().getSharedPreferences("profile_photo", Context.MODE_PRIVATE);
        // The service stores its results asynchronously, so the test polls up to 20 s for both
        // keys.
        assertTrue(AppHarness.waitFor(() -> checked.contains("pc601-fof0") && checked.contains("pc601-fof1"), 20000));
        JSONArray urls = new JSONObject(checked.getString("pc601-fof0", "")).getJSONArray("url");
        assertEquals(2, urls.length());
        assertEquals(first, urls.getString(0));
        assertEquals(second, urls.getString(1));
        // The null default tells a stored empty string apart from a missing key: a user with no
        // pictures must still be recorded.
        assertEquals("", checked.getString("pc601-fof1", null));
    }
}
