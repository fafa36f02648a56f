package com.dorvotia.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.flavor.activity.LoginActivity_;
import com.facebook.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;

import java.time.Year;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.backend.Backend;

/** The launch jobs of ActivityMain_: resume, deep link, age verification, errors, purchases, Account Kit. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainLaunchTest {
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void freshProcess() {
        AppHarness.freshProcess();
    }

    @After
    public void signOut() {
        LoginManager.getInstance().logOut();
        AccountKit.logOut();
    }

    /**
     * Stores a user born 4/12/1990, whom these tests expect to pass the age check, and returns the
     * backend so calls can chain, as in adult("404").setSupercharge(...).
     */
    private static Backend adult(String id) {
        Backend backend = AppHarness.backend();
        backend.addUser(id, "Alex Doe", "male", "female", "4/12/1990");
        return backend;
    }

    /**
     * Waits up to five seconds for from to start another activity and returns that intent without
     * consuming it; if none starts in time, the peek gives null.
     */
    private static Intent started(Activity from) {
        AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
        return shadowOf(from).peekNextStartedActivity();
    }

    @Test
    public void signedInUserResumesToMainScreen() {
        adult("401").user("401").addProperty("sweets_remaining", 3);
        AppHarness.backend().setSubscription("401", "2030-01-01T00:00:00+00:00");
        AppHarness.signIn("401");
        // Cleared locally so that the later assertTrue proves the launch read the 2030
        // subscription from the backend; likewise, sweets_remaining 3 must reach prefs as
        // sweet_like_count 3.
        Datastore.getInstance().setHasSubscription(false);
        Context app = RuntimeEnvironment.getApplication();

        Activity main = AppHarness.launch(ActivityMain_.class, LAUNCHER);
        Intent next = started(main);
        assertEquals(ActivityDailyPick_.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("pref_name", 0);
        assertEquals("401", prefs.getString("user_id", null));
        assertNotNull(prefs.getString("bwf_token", null));
        assertEquals(3, prefs.getInt("sweet_like_count", 0));
        assertTrue(Datastore.getInstance().getHasSubscription());
        assertTrue(main.isFinishing());
        // Builds the next screen from the very intent main sent and checks that it hosts a
        // fragment in fl_container, then tears it down inside the test.
        ActivityController<ActivityDailyPick_> daily = Robolectric.buildActivity(ActivityDailyPick_.class, next).setup();
        assertNotNull(daily.get().getSupportFragmentManager().findFragmentById(R.id.fl_container));
        daily.pause().stop().destroy();
    }

    @Test
    public void promoDeepLinkForwardsAcceptedValues() {
        adult("402");
        AppHarness.signIn("402");
        // Of the four query values, d=30 is expected not to be forwarded, while t, p and target
        // reach the started activity as string extras.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("down://promo?d=30&t=sub&p=3&target=store"));
        Intent next = started(AppHarness.launch(ActivityMain_.class, link));
        assertNull(next.getStringExtra("d"));
        assertEquals("sub", next.getStringExtra("t"));
        assertEquals("3", next.getStringExtra("p"));
        assertEquals("store", next.getStringExtra("target"));
    }

    @Test
    public void unverifiedAgeAsksBirthDateSendsItAndGoesOn() {
        AppHarness.backend().addUser("403", "Alex Doe", "male", "female", null);
        AppHarness.signIn("403");
        Activity main = AppHarness.launch(ActivityMain_.class, LAUNCHER);
        assertTrue(AppHarness.waitFor(() -> AppHarness.screen().contains(main.getString(R.string.we_need_your_birthdate)), 5000));
        pickBirthDate(main);
        // The picker's April 12, 1990 must be stored on the backend as 4/12/1990, which proves the
        // date was sent.
        assertEquals("4/12/1990", AppHarness.backend().user("403").get("dob").getAsString());
    }

    @Test
    public void underageAnswerAsksBirthDateAndGoesOn() {
        // January 1 of the year sixteen years back, so the user counts as underage whenever the
        // test runs; the app must still ask for the date and send the new one.
        AppHarness.backend().addUser("408", "Alex Doe", "male", "female", "1/1/" + (Year.now().getValue() - 16));
        AppHarness.signIn("408");
        Activity main = AppHarness.launch(ActivityMain_.class, LAUNCHER);
        pickBirthDate(main);
        assertEquals("4/12/1990", AppHarness.backend().user("408").get("dob").getAsString());
    }

    @Test
    public void accountKitUserAsksBirthDateAndGoesOnWithAccountKit() {
        AppHarness.backend().addUser("409", "Alex Doe", "male", "female", null);
        AppHarness.signInWithAccountKit("409");
        // With auth/facebook failing, the launch can only get through by the Account Kit path; the
        // finally restores the backend even when the picker assertions fail.
        AppHarness.backend().drop("auth/facebook");
        try {
            pickBirthDate(AppHarness.launch(ActivityMain_.class, LAUNCHER));
        } finally {
            AppHarness.backend().drop(null);
        }
    }

    @Test
    public void failedAuthenticateShowsRetryAndRetryAsksBirthDate() {
        AppHarness.backend().addUser("410", "Alex Doe", "male", "female", null);
        AppHarness.signIn("410");
        AppHarness.backend().drop("410/authenticate");
        Activity main = AppHarness.launch(ActivityMain_.class, LAUNCHER);
        // The result is kept and asserted only after drop(null), so the backend recovers before
        // any failure, and the failure message carries the screen text.
        boolean retryShown = AppHarness.waitFor(() -> AppHarness.screen().contains(main.getString(R.string.network_error_message)), 5000);
        AppHarness.backend().drop(null);
        assertTrue(AppHarness.screen(), retryShown);
        // The positive button retries; with authenticate working again and no birth date stored,
        // the retry must lead on to the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        pickBirthDate(main);
    }

    private static void pickBirthDate(Activity main) {
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 5000));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 3 is April, and the date sent is 4/12/1990, as the
        // callers check.
        picker.getDatePicker().updateDate(1990, 3, 12);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ActivityDailyPick_.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void settingsFailingAfterAuthenticateLogsOut() {
        adult("407");
        AppHarness.signIn("407");
        // Only settings fails, after authenticate has succeeded; the app must then send the user
        // to LoginActivity_ and clear the Facebook token.
        AppHarness.backend().drop("407/settings");
        Intent next = started(AppHarness.launch(ActivityMain_.class, LAUNCHER));
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void lostConnectionShowsBannerAndReconnectRecreates() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, so the launch shows the lost-connection banner
        // and hides the spinner.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity main = AppHarness.launch(ActivityMain_.class, LAUNCHER);
        AppHarness.waitFor(() -> main.findViewById(R.id.tv_message).getVisibility() == View.VISIBLE, 2000);
        assertTrue(AppHarness.screen(), AppHarness.screen().contains(main.getString(R.string.lost_internet_connection_message)));
        assertEquals(View.GONE, main.findViewById(R.id.pb_loading).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // This broadcast announces the connected Wi-Fi network set above. Main must then be
        // destroyed without finishing, which is how a recreate shows, as opposed to finish().
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.waitFor(main::isDestroyed, 2000);
        assertTrue(main.isDestroyed());
        assertFalse(main.isFinishing());
    }

    @Test
    public void failedPurchasesRequestShowsRetryAndRetryRepeatsIt() {
        // The supercharge stays valid until 2030 while the local flag is cleared and purchases
        // fails. The flag must stay false while the retry dialog shows, and turn true only after
        // the retry succeeds.
        adult("404").setSupercharge("404", "2030-01-01T00:00:00+0000");
        AppHarness.signIn("404");
        Datastore.getInstance().setHasSupercharge(false);
        AppHarness.backend().drop("404/purchases");
        Activity main = AppHarness.launch(ActivityMain_.class, LAUNCHER);
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.screen(), AppHarness.screen().contains(main.getString(R.string.network_error_message)));
        assertFalse(Datastore.getInstance().getHasSupercharge());

        AppHarness.backend().drop(null);
        retry.findViewById(R.id.tv_positive).performClick();
        assertTrue(AppHarness.waitFor(() -> Datastore.getInstance().getHasSupercharge(), 5000));
    }

    @Test
    public void superchargeFollowsPurchasesValidUntil() {
        // Valid until 2001, which lies in the past, so a local flag set true must be turned off
        // once the launch reads purchases.
        adult("405").setSupercharge("405", "2001-01-01T00:00:00+0000");
        AppHarness.signIn("405");
        Datastore.getInstance().setHasSupercharge(true);
        AppHarness.launch(ActivityMain_.class, LAUNCHER);
        assertTrue(AppHarness.waitFor(() -> !Datastore.getInstance().getHasSupercharge(), 5000));
    }

    @Test
    public void accountKitUserResumesToMainScreen() {
        adult("406");
        AppHarness.signInWithAccountKit("406");
        Activity main = AppHarness.launch(ActivityMain_.class, LAUNCHER);
        assertEquals(ActivityDailyPick_.class.getName(), started(main).getComponent().getClassName());
        assertEquals("406", main.getSharedPreferences("pref_name", 0).getString("user_id", null));
    }
}
