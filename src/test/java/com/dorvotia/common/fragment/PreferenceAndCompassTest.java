package com.dorvotia.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.prefs.UserPrefs_;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceAndCompassTest {

    private static ActivityDailyPick_ openPreferences(String userId) {
        ActivityDailyPick_ home = AccountTest.openAccount(userId);
        home.findViewById(R.id.btn_preferences).performClick();
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.btn_show_me) != null, 20000));
        return home;
    }

    @Test
    public void showMeAndAgeRangeAreSaved() {
        AccountTest.user("721");
        ActivityDailyPick_ home = openPreferences("721");
        home.findViewById(R.id.btn_show_me).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getListView().setItemChecked(1, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((RangeSeekBar) home.findViewById(R.id.seekBar)).setValue(25, 40);
        UserPrefs_ prefs = new UserPrefs_(home);
        assertTrue(AppHarness.waitFor(() -> prefs.matchFemale().get() && !prefs.matchMale().get(), 20000));
        assertEquals(home.getString(R.string.dialog_select_interest_female), ((TextView) home.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals(25, (int) prefs.leftAgeRange().get());
        assertEquals(40, (int) prefs.rightAgeRange().get());
    }

    @Test
    public void freeUserIsSentToTheSubscriptionOffer() {
        AccountTest.user("722");
        ActivityDailyPick_ home = openPreferences("722");
        home.findViewById(R.id.btn_location).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findInWindows(R.id.tv_add) != null, 20000));
        AppHarness.findInWindows(R.id.tv_add).performClick();
        assertTrue(AppHarness.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("DialogFragmentSubscriptionOffer") != null, 20000));
    }
}
