package com.dorvotia.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.model.Location;
import com.dorvotia.common.prefs.UserPrefs_;
import com.jaygoo.widget.RangeSeekBar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceAndCompassTest {

    /** Asks the backend stand-in's location route, as the app does: POST adds or changes, GET lists. */
    private static String locations(String userId, String post) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.backend().baseUrl() + "api/v3/users/fb" + userId + "/location").openConnection();
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(post.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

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

    @Test
    public void subscriberChoosesAndRemovesSavedLocations() throws IOException {
        AccountTest.user("723").setSubscription("723", "2030-01-01T00:00:00+00:00");
        locations("723", "{\"add\":[{\"name\":\"Paris\",\"lat\":48.85,\"lng\":2.35},{\"name\":\"Lyon\",\"lat\":45.76,\"lng\":4.83},"
                + "{\"name\":\"Nice\",\"lat\":43.7,\"lng\":7.26}]}");
        ActivityDailyPick_ home = openPreferences("723");
        assertTrue(AppHarness.waitFor(() -> "Paris".equals(((TextView) home.findViewById(R.id.tv_location)).getText().toString()), 20000));
        home.findViewById(R.id.btn_location).performClick();
        assertTrue(AppHarness.waitFor(() -> {
            ListView list = AppHarness.findInWindows(R.id.lv_other_location);
            return list != null && list.getChildCount() == 2;
        }, 20000));
        ListView list = AppHarness.findInWindows(R.id.lv_other_location);
        row(list, "Lyon").performClick();
        AppHarness.waitFor(() -> false, 200);
        assertEquals("Lyon", ((TextView) AppHarness.findInWindows(R.id.tv_current)).getText().toString());
        row(list, "Nice").findViewById(R.id.iv_delete).performClick();
        AppHarness.waitFor(() -> false, 200);
        AppHarness.findInWindows(R.id.tv_save).performClick();
        assertTrue(AppHarness.waitFor(() -> {
            try {
                return !locations("723", null).contains("Nice");
            } catch (IOException e) {
                return false;
            }
        }, 20000));
        String saved = locations("723", null);
        assertTrue(saved, saved.matches(".*\"name\":\"Lyon\"[^}]*\"current\":true.*") && saved.contains("Paris"));
        assertTrue(AppHarness.waitFor(() -> "Lyon".equals(((TextView) home.findViewById(R.id.tv_location)).getText().toString()), 20000));
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((Location) row.getTag()).name)) return row;
        }
        throw new AssertionError(name);
    }
}
