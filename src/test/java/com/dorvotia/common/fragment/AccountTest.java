/*
 * Tests the account screen reached from the daily pick menu: profile display, picture change
 * through the photo album screens, profile text editing, notification settings, web pages, logout
 * and account deletion. Every test first calls user() to reset the process and store a profile in
 * the backend. It then uses openAccount or openSettings to sign in and navigate, and the other
 * test classes reuse these same helpers. Pictures are 40×40 solid-colour PNGs, and native graphics
 * mode lets shownColor render a view's drawable and read back its real centre pixel. Results
 * between activities are passed by hand with AppHarness.returnResult, and the backend's stored
 * JSON is checked after each save.
 */
package com.dorvotia.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.AppHarness;
import com.dorvotia.ShadowGraphRequest;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.activities.ActivityFacebookAlbumSelect_;
import com.dorvotia.common.activities.ActivityMain_;
import com.dorvotia.common.activities.ActivityProfilePictureSetting_;
import com.dorvotia.common.activities.ActivityWebView;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.prefs.GlobalData_;
import com.dorvotia.flavor.activity.LoginActivity_;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.backend.Backend;
import zendesk.support.requestlist.RequestListActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGraphRequest.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /** Signs the stored user in, starts the app at ActivityMain_ and opens the account screen from the menu. */
    public static ActivityDailyPick_ openAccount(String userId) {
        AppHarness.signIn(userId);
        // Marking the tutorial as shown makes the launcher go straight to the daily pick, which
        // the cast relies on.
        new GlobalData_(RuntimeEnvironment.getApplication()).hasShownTutorial().put(true);
        Activity main = AppHarness.launch(ActivityMain_.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ActivityDailyPick_ home = (ActivityDailyPick_) AppHarness.awaitNext(main, 20000);
        home.findViewById(R.id.tv_menu_settings).performClick();
        // The result of waitFor is ignored, so a timeout here only surfaces when a later step
        // fails.
        AppHarness.waitFor(() -> home.findViewById(R.id.btn_settings) != null, 20000);
        return home;
    }

    /** Opens the Settings part of the account screen (UserFragment). */
    public static ActivityDailyPick_ openSettings(String userId) {
        ActivityDailyPick_ home = openAccount(userId);
        home.findViewById(R.id.btn_settings).performClick();
        // The log-out button is used as the sign that the settings part is showing.
        AppHarness.waitFor(() -> home.findViewById(R.id.btn_log_out) != null, 20000);
        return home;
    }

    /** Stores the user in the backend stand-in, in a fresh app process. */
    public static Backend user(String id) {
        // Resetting first keeps users and preferences from earlier tests out of this one; the
        // backend is returned for further setup.
        AppHarness.freshProcess();
        Backend backend = AppHarness.backend();
        backend.addUser(id, "Alex Doe", "male", "female", "4/12/1990");
        return backend;
    }

    static byte[] png(int rgb) throws IOException {
        // RGB without alpha, so the decoded picture is opaque.
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PNG is encoded in memory and handed to the backend as picture bytes.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The colour at the centre of the picture the view shows (the loaded one, when it fades in from a placeholder). */
    private static int shownColor(ImageView view) {
        Drawable d = view.getDrawable();
        // While the loaded picture fades in, layer 1 of the transition holds it and layer 0 holds
        // the placeholder.
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A drawable draws into its bounds, so they are set to cover the 10×10 bitmap.
        d.setBounds(0, 0, 10, 10);
        d.draw(new Canvas(b));
        // The mask drops alpha, e.g. opaque red 0xffff0000 becomes 0xff0000, comparable with the
        // value given to png().
        return b.getPixel(5, 5) & 0xffffff;
    }

    @Test
    public void accountScreenShowsUserAndTabs() throws IOException {
        // The test expects the first picture added, red here, to become the profile picture.
        user("701").addPicture("701", png(0xff0000));
        ActivityDailyPick_ home = openAccount("701");
        assertTrue(AppHarness.waitFor(() -> AppHarness.screen().contains("Alex Doe"), 20000));
        home.findViewById(R.id.btn_settings).performClick();
        // The picture loads asynchronously, so the wait covers both the settings view and the red
        // pixel.
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.btn_log_out) != null
                && shownColor(home.findViewById(R.id.img_profile)) == 0xff0000, 20000));
        assertEquals("Alex Doe", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());
        home.findViewById(R.id.tab_notifications).performClick();
        // Switching tabs removes the settings views, which makes the log-out button disappear.
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.btn_log_out) == null, 20000));
    }

    @Test
    public void pickedFacebookPhotoBecomesProfilePicture() throws IOException {
        Backend backend = user("702");
        backend.addPicture("702", png(0xff0000));
        // addPicture returns the URL under which the backend stores the picture; it is compared
        // with profile_pic_url below.
        String blue = backend.addPicture("702", png(0x0000ff));
        ActivityDailyPick_ home = openSettings("702");
        // The red picture must show first, so that the final blue check proves a change.
        AppHarness.waitFor(() -> shownColor(home.findViewById(R.id.img_profile)) == 0xff0000, 20000);
        home.findViewById(R.id.img_profile).performClick();
        // Tapping the picture opens the setting screen, which itself opens the album screen.
        Activity setting = AppHarness.awaitNext(home, 20000);
        Activity albums = AppHarness.awaitNext(setting, 20000);
        AdapterView<?> grid = photoGrid(albums, 2);
        // Position 1 is expected to hold the blue photo, the second one added.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Lets the photo dialog close and the album screen set its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(AppHarness.waitFor(albums::isFinishing, 20000));
        // Robolectric does not deliver activity results on its own; this hands the album screen's
        // result to the setting screen as if it had started it with this intent.
        AppHarness.returnResult(setting, new Intent(setting, ActivityFacebookAlbumSelect_.class), albums);
        assertTrue(AppHarness.waitFor(setting::isFinishing, 20000));
        assertEquals(blue, backend.user("702").get("profile_pic_url").getAsString());
        // The same hand-over, from the setting screen to home.
        AppHarness.returnResult(home, new Intent(home, ActivityProfilePictureSetting_.class), setting);
        assertTrue(AppHarness.waitFor(() -> shownColor(home.findViewById(R.id.img_profile)) == 0x0000ff, 20000));
    }

    /** Opens the first album on the album screen and returns its grid once it shows that many photos. */
    private static AdapterView<?> photoGrid(Activity albums, int photos) {
        AdapterView<?> albumList = albums.findViewById(R.id.lv_album);
        assertTrue(AppHarness.waitFor(() -> albumList.getAdapter() != null, 20000));
        // A null view is enough to open the first album.
        albumList.performItemClick(null, 0, 0);
        assertTrue(AppHarness.waitFor(() -> {
            // The photo grid sits in a separate window, so every window is searched rather than
            // the activity alone.
            AdapterView<?> grid = AppHarness.findInWindows(R.id.gv_photo);
            // An exact count match, so the grid is returned only when all expected photos are
            // bound.
            return grid != null && grid.getChildCount() == photos;
        }, 20000));
        return AppHarness.findInWindows(R.id.gv_photo);
    }

    /** A photo tapped just before the photo list is backed out of still closes the album screen with it. */
    @Test
    public void photoTappedThenBackStillClosesTheAlbumsWithIt() throws IOException {
        Backend backend = user("707");
        backend.addPicture("707", png(0xff0000));
        ActivityDailyPick_ home = openSettings("707");
        home.findViewById(R.id.img_profile).performClick();
        Activity albums = AppHarness.awaitNext(AppHarness.awaitNext(home, 20000), 20000);
        AdapterView<?> grid = photoGrid(albums, 1);
        // The tap and the back press happen before the looper runs, so the selection is still
        // pending when the dialog is backed out of.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ((android.app.DialogFragment) albums.getFragmentManager().findFragmentByTag(FragmentFacebookPhotoSelect.class.getSimpleName()))
                .getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(albums.isFinishing());
        // The album screen finishes with RESULT_OK even though the photo list was backed out of.
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
    }

    /** Reopened when the settings answer does not come, the editor shows the saved texts; clearing one keeps the others. */
    @Test
    public void savedAboutWorkAndSchoolAreStoredAndKeptByTheEditor() {
        Backend backend = user("703");
        ActivityDailyPick_ home = openSettings("703");
        home.findViewById(R.id.btn_edit_profile).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.findInWindows(R.id.et_about) != null, 20000));
        ((EditText) AppHarness.findInWindows(R.id.et_about)).setText("Likes hiking");
        ((EditText) AppHarness.findInWindows(R.id.et_work)).setText("Baker");
        ((EditText) AppHarness.findInWindows(R.id.et_education)).setText("Art school");
        AppHarness.findInWindows(R.id.tv_save).performClick();
        // The wait watches school because it appears only after the save reaches the backend.
        assertTrue(AppHarness.waitFor(() -> backend.user("703").has("school"), 20000));
        JsonObject stored = backend.user("703");
        assertEquals("Likes hiking", stored.get("about_me").getAsString());
        assertEquals("Baker", stored.get("work").getAsString());
        assertEquals("Art school", stored.get("school").getAsString());

        // With /settings unanswered, the reopened editor can fill its fields only from what it
        // saved before.
        backend.drop("/settings");
        try {
            home.findViewById(R.id.btn_edit_profile).performClick();
            assertTrue(AppHarness.waitFor(() -> AppHarness.findInWindows(R.id.et_about) != null, 20000));
            assertEquals("Likes hiking", ((EditText) AppHarness.findInWindows(R.id.et_about)).getText().toString());
            assertEquals("Art school", ((EditText) AppHarness.findInWindows(R.id.et_education)).getText().toString());
            ((EditText) AppHarness.findInWindows(R.id.et_work)).setText("");
            // Work was cleared just above; the save must store an empty string for it rather than
            // drop the other fields.
            AppHarness.findInWindows(R.id.tv_save).performClick();
            assertTrue(AppHarness.waitFor(() -> backend.user("703").get("work").getAsString().isEmpty(), 20000));
            assertEquals("Likes hiking", backend.user("703").get("about_me").getAsString());
            assertEquals("Art school", backend.user("703").get("school").getAsString());
        } finally {
            // The drop is lifted in finally, so a failing assertion does not leave the backend
            // silent.
            backend.drop(null);
        }
    }

    @Test
    public void settingsSaveTogglesShowAccountAndOpenPages() {
        Backend backend = user("704");
        backend.setCoins("704", 7);
        ActivityDailyPick_ home = openSettings("704");
        // The coins come from the backend value of 7, and a user without a subscription shows as
        // Free.
        assertEquals("7", ((TextView) home.findViewById(R.id.tv_coins)).getText().toString());
        assertEquals("Free", ((TextView) home.findViewById(R.id.tv_membership)).getText().toString());
        int[] toggles = {R.id.btn_get_match, R.id.btn_bangability_score, R.id.btn_bwf_events, R.id.btn_bwf_changes,
                R.id.btn_facebook_get_match};
        // Each toggle is tapped once; leaving the tab below sends the settings to the backend.
        for (int id : toggles) home.findViewById(id).performClick();
        home.findViewById(R.id.tab_notifications).performClick();
        String[] keys = {"email_about_actions", "email_about_bangability_update", "email_about_events",
                "email_about_product_updates", "fb_bang_match_notification"};
        // The wait is on the last key, and then all five keys must read false.
        assertTrue(AppHarness.waitFor(() -> !backend.user("704").get("fb_bang_match_notification").getAsBoolean(), 20000));
        for (String key : keys) assertFalse(key, backend.user("704").get(key).getAsBoolean());
        home.findViewById(R.id.tab_settings).performClick();
        AppHarness.waitFor(() -> home.findViewById(R.id.btn_log_out) != null, 20000);
        // Returning to settings shows the switch still off, matching the stored value.
        assertFalse(((CheckBox) home.findViewById(R.id.switch_get_match)).isChecked());

        // Buttons are found by resource name; URLs are checked by prefix because they may carry
        // extra parameters.
        String[][] pages = {{"btn_feedback", "https://app.example/faq?fb_id=704&name=Alex Doe"},
                {"btn_terms_of_use", "http://app.example/terms"}, {"btn_privacy_policy", "https://app.example/privacy"},
                {"btn_manage_my_data", "https://app.example/manage-my-data"}};
        for (String[] page : pages) {
            home.findViewById(home.getResources().getIdentifier(page[0], "id", home.getPackageName())).performClick();
            Intent web = shadowOf(home).getNextStartedActivity();
            assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("key_url"), web.getStringExtra("key_url").startsWith(page[1]));
        }
        home.findViewById(R.id.btn_spread_the_love).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.btn_rate_this_app).performClick();
        // The rate button opens the same store listing as the rate prompt.
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.btn_message_center).performClick();
        assertEquals(RequestListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The backend holds an active subscription before restore runs, so the restore has
        // something to find.
        backend.setSubscription("704", "2030-01-01T00:00:00+00:00");
        home.findViewById(R.id.btn_restore_purchase).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The test expects the negative button of the confirmation to carry out the restore.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppHarness.waitFor(() -> Datastore.getInstance().getHasSubscription(), 20000));
    }

    /** The notification choices the server answers with are shown, and leaving sends them back unchanged. */
    @Test
    public void serverNotificationChoicesAreKeptWhenLeaving() {
        Backend backend = user("708");
        // The server holds this choice as false before the screen loads it.
        backend.user("708").addProperty("email_about_events", false);
        ActivityDailyPick_ home = openAccount("708");
        // The screen's own settings request goes unanswered, so no late answer can undo the tap below.
        MessagingTest.Errors errors = new MessagingTest.Errors();
        // The subscriber collects bus errors, and the wait ends once the unanswered settings
        // request has produced one.
        BusProvider.get().register(errors);
        backend.drop("/settings");
        try {
            home.findViewById(R.id.btn_settings).performClick();
            assertTrue(AppHarness.waitFor(() -> !errors.seen.isEmpty(), 20000));
        } finally {
            backend.drop(null);
            // Unregistered in finally, so the subscriber does not outlive this test.
            BusProvider.get().unregister(errors);
        }
        // the screen's settings request, answered while it shows
        BwfApiV3Service_.getInstance_(home).requestSettings();
        // The unchecked switch shows that the server's false value reached the screen.
        assertTrue(AppHarness.waitFor(() -> !((CheckBox) home.findViewById(R.id.switch_bwf_events)).isChecked(), 20000));
        home.findViewById(R.id.btn_get_match).performClick();
        home.findViewById(R.id.tab_notifications).performClick();
        // Leaving the tab sends the settings, and the tapped toggle turns email_about_actions off.
        assertTrue(AppHarness.waitFor(() -> !backend.user("708").get("email_about_actions").getAsBoolean(), 20000));
        // The untouched choice is sent back as the server gave it, not reset.
        assertFalse(backend.user("708").get("email_about_events").getAsBoolean());
    }

    private static void assertBackAtIntro(Activity home) {
        // After logout or deletion the home screen finishes, the launcher activity starts again
        // and leads to login.
        assertTrue(AppHarness.waitFor(home::isFinishing, 20000));
        Activity main = AppHarness.awaitNext(home, 20000);
        assertTrue(main instanceof ActivityMain_);
        assertTrue(AppHarness.awaitNext(main, 20000) instanceof LoginActivity_);
        assertNull(AccessToken.getCurrentAccessToken());
        // The stored user id is cleared, to an empty string or by removal.
        assertEquals("", home.getSharedPreferences("pref_name", Context.MODE_PRIVATE).getString("user_id", ""));
    }

    @Test
    public void logOutDisablesAccountAndReturnsToIntro() {
        Backend backend = user("705");
        ActivityDailyPick_ home = openSettings("705");
        home.findViewById(R.id.btn_log_out).performClick();
        assertBackAtIntro(home);
        // Logging out marks the backend user as disabled rather than removing it.
        assertTrue(backend.user("705").get("disabled").getAsBoolean());
    }

    @Test
    public void deleteAccountRemovesUserAndReturnsToIntro() {
        Backend backend = user("706");
        ActivityDailyPick_ home = openSettings("706");
        home.findViewById(R.id.btn_del_account).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertBackAtIntro(home);
        assertNull(backend.user("706"));
    }
}
