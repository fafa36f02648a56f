/*
 * Tests the privacy-policy dialog and the rate prompt on the daily pick screen, both driven by
 * Datastore settings and by shared preferences. The start helper resets the process, sets the
 * prompt details and clears recorded alert dialogs. It then signs in, marks the tutorial as shown
 * and launches the app, so the launcher leads straight to the daily pick. The rate test relies on
 * the "pref_name" preferences outliving each fresh start: it backdates the stored shown-at time
 * between starts to step the prompt through its waiting period, its showing and its silence after
 * rating.
 */
package com.dorvotia.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dorvotia.AppHarness;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.activities.ActivityMain_;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.fragment.AccountTest;
import com.dorvotia.common.prefs.GlobalData_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndRateTest {
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps products such as 4 * DAY in long
     * arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Starts the app with a signed-in user in a fresh process whose remote settings give these rate prompt details. */
    private static ActivityDailyPick_ start(String userId, String promtDetails) {
        AppHarness.freshProcess();
        // Set after the process reset and before launch, so the launched screen starts with these
        // details; null is passed for a start without remote details.
        Datastore.getInstance().setPromtDetails(promtDetails);
        // Cleared so that getLatestAlertDialog returns null unless this start shows a dialog.
        ShadowAlertDialog.reset();
        AppHarness.signIn(userId);
        // Skipping the tutorial makes the launcher's next activity the daily pick, which the cast
        // below depends on.
        new GlobalData_(RuntimeEnvironment.getApplication()).hasShownTutorial().put(true);
        Activity main = AppHarness.launch(ActivityMain_.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ActivityDailyPick_ home = (ActivityDailyPick_) AppHarness.awaitNext(main, 20000);
        // A condition that is never true just idles for 300 ms, giving the prompt time to appear.
        AppHarness.waitFor(() -> false, 300);
        return home;
    }

    @Test
    public void updatedPolicyIsShownUntilAgreed() {
        // user() resets the process and stores the user, so the flag set next belongs to this
        // process.
        AccountTest.user("711");
        Datastore.getInstance().setShowUpdatedPrivacy(true);
        ActivityDailyPick_ home = AccountTest.openSettings("711");
        // The dialog fragment can exist before its dialog does, so both the dialog and isShowing
        // are checked.
        assertTrue(AppHarness.waitFor(() -> {
            DialogFragment shown = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
            return shown != null && shown.getDialog() != null && shown.getDialog().isShowing();
        }, 20000));
        // The positive button is the agreement; the test expects it to set the shown-policy flag.
        DialogFragment policy = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
        ((AlertDialog) policy.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.waitFor(() -> new GlobalData_(home).hasShownPrivacyPolicy().get(), 20000));
    }

    /** The policy the picks ask for, recreated with its screen, records the agreement from the picks. */
    @Test
    public void recreatedPolicyFromPicksIsAgreed() {
        AccountTest.user("713");
        Datastore.getInstance().setShowUpdatedPrivacyFromPicks(true);
        AppHarness.signIn("713");
        new GlobalData_(RuntimeEnvironment.getApplication()).hasShownTutorial().put(true);
        Activity main = AppHarness.launch(ActivityMain_.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ActivityDailyPick_ home = (ActivityDailyPick_) AppHarness.awaitNext(main, 20000);
        assertTrue(AppHarness.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog") != null, 20000));
        // Recreating gives a new activity instance with the fragment manager's saved state
        // restored.
        ActivityDailyPick_ again = (ActivityDailyPick_) AppHarness.controller(home).recreate().get();
        // The first policy is the restored one; the screen asks for another as it is created again.
        DialogFragment policy = (DialogFragment) again.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PrivacyPolicyDialog).findFirst().get();
        // The restored dialog fragment is used, not the newly requested one, to check that the
        // restored copy still records agreement.
        assertTrue(AppHarness.waitFor(() -> policy.getDialog() != null && policy.getDialog().isShowing(), 20000));
        ((AlertDialog) policy.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Agreement from this path sets the picks flag, not the one checked in the first test.
        assertTrue(AppHarness.waitFor(() -> new GlobalData_(again).hasShownPrivacyPolicyFromPicks().get(), 20000));
    }

    @Test
    public void ratePromptWaitsItsDaysAndStopsAfterRating() {
        AppHarness.backend().addUser("712", "Alex Doe", "male", "female", "4/12/1990");
        // The rate prompt keeps its shown-at time and its rated flag in this preferences file.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        String shownAt = RateAlertDialog.Companion.getSHOWED_PROMT_ALERT();
        // The first start shows nothing and only records a shown-at time, which starts the wait.
        start("712", null);
        assertNull("the first start only starts the wait", ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(prefs.contains(shownAt));

        // Backdated by 4 days; with showAgainAfter 5 in the next details, 4 < 5 and no prompt
        // appears.
        prefs.edit().putLong(shownAt, System.currentTimeMillis() - 4 * DAY).commit();
        start("712", "{\"title\":\"Rate us?\",\"description\":\"\",\"rate_title\":\"Rate\",\"cancel_title\":\"No\",\"showAgainAfter\":5}");
        assertNull("5 days not yet", ShadowAlertDialog.getLatestAlertDialog());

        // With no details, the default wait of 3 days applies, and 4 days have passed, so the
        // prompt shows.
        ActivityDailyPick_ home = start("712", null);
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("3 days by default", prompt != null && prompt.isShowing());
        // Rating sets the rated flag and opens the store listing for this package.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.waitFor(() -> prefs.getBoolean(RateAlertDialog.Companion.getUSER_RATED(), false), 20000));
        assertEquals("market://details?id=" + home.getPackageName(), org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // A shown-at time of 0 means any wait has elapsed, so only the rated flag can keep the
        // prompt away.
        prefs.edit().putLong(shownAt, 0).commit();
        start("712", null);
        assertNull("never after rating", ShadowAlertDialog.getLatestAlertDialog());
    }
}
