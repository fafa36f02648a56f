/*
 * Robolectric tests of the preferences screen and the location features: saving the show-me choice
 * and age range, sending a free user to the subscription offer, adding, choosing and deleting
 * saved cities, and the device location flow on the main screen. Screens are reached through
 * AccountTest helpers and AppHarness, and findInWindows looks up views in any open window, dialogs
 * included. City search and device location run in services that Robolectric records but does not
 * start, so the tests build and run those services with the recorded intents. ShadowPlaceGeocoder
 * answers their geocoding from the static PLACES list, which each test fills and forgetPlaces
 * clears. Results are checked on screen, in the generated preferences, and on the backend through
 * AppHarness.call and AppHarness.backend().
 */
package com.dorvotia.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvotia.AppHarness;
import com.dorvotia.ShadowPlaceGeocoder;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.activities.ActivityWebView;
import com.dorvotia.common.dialogs.LocationAlertDialog;
import com.dorvotia.common.location.FetchAddressIntentService;
import com.dorvotia.common.location.GeoLocationService;
import com.dorvotia.common.prefs.UserPrefs_;
import com.dorvotia.common.service.ServiceCityLookup;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jaygoo.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PreferenceAndCompassTest {

    /** The places a test stored for the city search go with it. */
    @After
    public void forgetPlaces() {
        // PLACES is static, so addresses added by one test would otherwise answer searches in
        // later tests.
        ShadowPlaceGeocoder.PLACES.clear();
    }

    private static ActivityDailyPick_ openPreferences(String userId) {
        // The preferences button lives on the account screen; btn_show_me appearing shows the
        // preferences view has been inflated, with up to twenty seconds allowed.
        ActivityDailyPick_ home = AccountTest.openAccount(userId);
        home.findViewById(R.id.btn_preferences).performClick();
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.btn_show_me) != null, 20000));
        return home;
    }

    @Test
    public void showMeAndAgeRangeAreSaved() {
        // Seeds the account on the backend; the returned value is not needed here.
        AccountTest.user("721");
        ActivityDailyPick_ home = openPreferences("721");
        home.findViewById(R.id.btn_show_me).performClick();
        // The latest AlertDialog is the show-me choice that the click just opened.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the second item, which the assertions below expect to mean female only.
        choice.getListView().setItemChecked(1, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((RangeSeekBar) home.findViewById(R.id.seekBar)).setValue(25, 40);
        // After the seek bar is set to 25–40, UserPrefs_ reads the generated shared preferences
        // where both choices must end up.
        UserPrefs_ prefs = new UserPrefs_(home);
        assertTrue(AppHarness.waitFor(() -> prefs.matchFemale().get() && !prefs.matchMale().get(), 20000));
        // The gender label must show the female interest string once the choice is saved.
        assertEquals(home.getString(R.string.dialog_select_interest_female), ((TextView) home.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals(25, (int) prefs.leftAgeRange().get());
        assertEquals(40, (int) prefs.rightAgeRange().get());
    }

    @Test
    public void freeUserIsSentToTheSubscriptionOffer() {
        AccountTest.user("722");
        ActivityDailyPick_ home = openPreferences("722");
        // This user has no subscription, so tapping add in the locations dialog must show the
        // DialogFragmentSubscriptionOffer fragment, found by its tag, instead of the city search.
        home.findViewById(R.id.btn_location).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findInWindows(R.id.tv_add) != null, 20000));
        AppHarness.findInWindows(R.id.tv_add).performClick();
        assertTrue(AppHarness.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("DialogFragmentSubscriptionOffer") != null, 20000));
    }

    /** Adds a city through DialogFragmentAddLocation, its search run by ServiceCityLookup as Android would. */
    private static void addCity(String city, double lat, double lng) {
        // Uses the add button of the locations dialog.
        addCity(R.id.tv_add, city, lat, lng);
    }

    /** Looks the city up and picks it in the location dialog that the button opens. */
    private static void addCity(int button, String city, double lat, double lng) {
        AppHarness.findInWindows(button).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findInWindows(R.id.et_search) != null, 20000));
        ((EditText) AppHarness.findInWindows(R.id.et_search)).setText(city);
        // Clears the recorded service starts, so getNextStartedService below returns the lookup
        // started by this search and not an earlier service.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AppHarness.findInWindows(R.id.iv_search).performClick();
        // The address needs only a locality and coordinates; it goes into PLACES after the search
        // tap, before the lookup service is built and run below.
        Address address = new Address(Locale.ENGLISH);
        address.setLocality(city);
        address.setLatitude(lat);
        address.setLongitude(lng);
        ShadowPlaceGeocoder.PLACES.add(address);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The search must have started ServiceCityLookup; the test runs it itself with the
        // recorded intent and start id 1.
        assertEquals(ServiceCityLookup.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ServiceCityLookup.class, started).create().startCommand(0, 1);
        // The lookup must yield exactly one row, the address just added.
        assertTrue(AppHarness.waitFor(() -> ((ListView) AppHarness.findInWindows(R.id.lv_location)) != null
                && ((ListView) AppHarness.findInWindows(R.id.lv_location)).getCount() == 1, 20000));
        ListView results = AppHarness.findInWindows(R.id.lv_location);
        // Picking row 0 must close the search dialog, which shows as et_search disappearing.
        results.performItemClick(null, 0, 0);
        assertTrue(AppHarness.waitFor(() -> AppHarness.findInWindows(R.id.et_search) == null, 20000));
    }

    /** The user's locations on the backend stand-in, the current one marked with *. */
    private static String savedLocations(String userId) {
        List<String> names = new ArrayList<>();
        // Reads the user's locations from the backend; each object gives a name and a current
        // flag, and List.toString joins them, so current Lyon with other Paris gives "[Lyon*,
        // Paris]".
        for (JsonElement e : JsonParser.parseString(AppHarness.call("GET", "api/v3/users/fb" + userId + "/location")).getAsJsonArray()) {
            names.add(e.getAsJsonObject().get("name").getAsString() + (e.getAsJsonObject().get("current").getAsBoolean() ? "*" : ""));
        }
        return names.toString();
    }

    @Test
    @Config(shadows = ShadowPlaceGeocoder.class)
    public void subscriberAddsChoosesAndRemovesLocations() {
        ActivityDailyPick_ home = openLocations("723");
        // The first city added becomes the current one.
        addCity("Lyon", 45.76, 4.83);
        assertTrue(AppHarness.waitFor(() -> "Lyon".equals(((TextView) AppHarness.findInWindows(R.id.tv_current)).getText().toString()), 20000));
        // The second city goes to the other-locations list, as its single row.
        addCity("Paris", 48.85, 2.35);
        ListView others = AppHarness.findInWindows(R.id.lv_other_location);
        assertTrue(AppHarness.waitFor(() -> others.getCount() == 1, 20000));
        // The row is built from the adapter and clicked directly; clicking Paris makes it current
        // and moves Lyon into the other list.
        others.getAdapter().getView(0, null, others).performClick();
        assertEquals("Paris", ((TextView) AppHarness.findInWindows(R.id.tv_current)).getText().toString());
        // Deletes Lyon, the remaining other row, so the list is empty before saving.
        others.getAdapter().getView(0, null, others).findViewById(R.id.iv_delete).performClick();
        assertEquals(0, others.getCount());
        AppHarness.findInWindows(R.id.tv_save).performClick();
        // After saving, the backend must hold only Paris, marked current, and the preferences
        // screen must show Paris.
        assertTrue(AppHarness.waitFor(() -> savedLocations("723").equals("[Paris*]"), 20000));
        assertEquals("Paris", ((TextView) home.findViewById(R.id.tv_location)).getText().toString());
    }

    /** A location deleted in the dialog stays out of it when editing the current one fetches the list again before the save. */
    @Test
    @Config(shadows = ShadowPlaceGeocoder.class)
    public void deletedLocationStaysOutWhenAnEditFetchesTheListAgain() {
        openLocations("725");
        addCity("Lyon", 45.76, 4.83);
        addCity("Paris", 48.85, 2.35);
        ListView others = AppHarness.findInWindows(R.id.lv_other_location);
        assertTrue(AppHarness.waitFor(() -> others.getCount() == 1, 20000));
        // Paris becomes current and Lyon is deleted in the dialog but not yet saved.
        others.getAdapter().getView(0, null, others).performClick();
        others.getAdapter().getView(0, null, others).findViewById(R.id.iv_delete).performClick();
        // Searches Nice through the edit button of the current location; the one-second wait lets
        // the list fetch that follows settle.
        addCity(R.id.iv_edit, "Nice", 43.70, 7.27);
        AppHarness.waitFor(() -> false, 1000);
        // The current location still reads Paris, and the save must not bring the deleted Lyon
        // back.
        assertEquals("Paris", ((TextView) AppHarness.findInWindows(R.id.tv_current)).getText().toString());
        AppHarness.findInWindows(R.id.tv_save).performClick();
        assertTrue(AppHarness.waitFor(() -> savedLocations("725").equals("[Paris*]"), 20000));
    }

    /** A subscriber opens the saved locations from the preferences. */
    private static ActivityDailyPick_ openLocations(String userId) {
        // Giving the user a subscription end time makes the locations dialog open the city search
        // on add rather than the offer.
        AccountTest.user(userId).setSubscription(userId, "2030-01-01T00:00:00+00:00");
        ActivityDailyPick_ home = openPreferences(userId);
        home.findViewById(R.id.btn_location).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findInWindows(R.id.tv_add) != null, 20000));
        return home;
    }

    /** Runs the location services that the app started, as Android would; true once the condition holds. */
    private static boolean runLocationServicesUntil(java.util.function.BooleanSupplier condition) {
        // In each poll, every service start recorded since the last poll is taken;
        // GeoLocationService and FetchAddressIntentService are built and run with their intents,
        // while starts without a component and other services are taken and skipped. Services
        // started by a run service are picked up on a later poll, and the condition is checked
        // after each pass, for up to twenty seconds.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        return AppHarness.waitFor(() -> {
            for (Intent started; (started = app.getNextStartedService()) != null; ) {
                if (started.getComponent() == null) continue;
                String service = started.getComponent().getClassName();
                if (service.equals(GeoLocationService.class.getName())) {
                    Robolectric.buildService(GeoLocationService.class, started).create().startCommand(0, 1);
                } else if (service.equals(FetchAddressIntentService.class.getName())) {
                    Robolectric.buildIntentService(FetchAddressIntentService.class, started).create().startCommand(0, 1);
                }
            }
            return condition.getAsBoolean();
        }, 20000);
    }

    /** The main screen asks for the location permission where it lacks it; once granted, the place of the device's fix is sent as the user's location. */
    @Test
    @Config(shadows = ShadowPlaceGeocoder.class)
    public void deviceLocationIsSentFromTheMainScreen() {
        // A GPS reading timestamped now is set as the last known location, so the app has a
        // reading without waiting for updates.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.6);
        fix.setLongitude(1.44);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The geocoder answer for those coordinates carries only an admin area, which must become
        // the user's loc_name.
        Address place = new Address(Locale.ENGLISH);
        place.setAdminArea("Occitanie");
        place.setLatitude(43.6);
        place.setLongitude(1.44);
        ShadowPlaceGeocoder.PLACES.add(place);
        AccountTest.user("724");
        // The permission is denied before the main screen opens, so the screen must request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityDailyPick_ home = (ActivityDailyPick_) AppHarness.mainScreen("724");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Grants the permission and hands the result to the activity directly, with the recorded
        // request code.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The location services must then run until the backend user has loc_name; the coordinates
        // arrive as the strings 43.6 and 1.44.
        assertTrue(runLocationServicesUntil(() -> AppHarness.backend().user("724").has("loc_name")));
        assertEquals("Occitanie", AppHarness.backend().user("724").get("loc_name").getAsString());
        assertEquals("43.6", AppHarness.backend().user("724").get("loc_lat").getAsString());
        assertEquals("1.44", AppHarness.backend().user("724").get("loc_lng").getAsString());
    }

    @Test
    public void withoutAFixTheMainScreenShowsHowToTurnLocationOn() {
        AccountTest.user("725");
        ActivityDailyPick_ home = (ActivityDailyPick_) AppHarness.mainScreen("725");
        // No last known location is set, so running the services must end with the how-to button
        // shown.
        assertTrue(runLocationServicesUntil(() -> AppHarness.findInWindows(R.id.btn_location_how) != null));
        AppHarness.findInWindows(R.id.btn_location_how).performClick();
        // Tapping it must start ActivityWebView with url_location_how under key_url, then close
        // the dialog.
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), help.getComponent().getClassName());
        assertEquals(LocationAlertDialog.url_location_how, help.getStringExtra("key_url"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.findInWindows(R.id.btn_location_how) == null, 5000));
    }
}
