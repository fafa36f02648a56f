/*
 * Robolectric tests of push handling: a push arrives as a broadcast to the app's package,
 * NotificationReceiver posts a system notification and stores the push in a file through
 * NotificationSerializer, and the notifications tab of the user screen lists the stored pushes and
 * reopens the main activity for each. Every push checked here must show up under notification id
 * 1, so the push helper picks out the latest one by its title. Tests also check the unread counter
 * in AppData_ and the intents that notification taps and history taps carry. Each tap intent is
 * launched with AppHarness.launch to see which fragment the main activity then shows.
 */
package com.dorvotia.common.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvotia.AppHarness;
import com.dorvotia.common.fragment.MessagingTest;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.fragment.ChatFragment;
import com.dorvotia.common.fragment.FriendListFragment;
import com.dorvotia.common.fragment.InboxFragment;
import com.dorvotia.common.fragment.UserFragment;
import com.dorvotia.common.notifications.models.NotificationList;
import com.dorvotia.common.prefs.AppData_;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @After
    public void closeScreens() {
        // Runs after each test, so screens opened by one test are not left open for the next.
        AppHarness.closeAll();
    }

    /** The push service hands the app a push: a broadcast to the app's package with its action and data. */
    private static Notification push(Context context, String action, String data, String title) {
        // The payload is a JSON string under the com.parse.Data extra; setPackage keeps the
        // broadcast to this app's receivers.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra("com.parse.Data", data));
        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits until notification id 1 carries the expected title; the title is also the
        // assertion message, so a timeout names the push that failed.
        assertTrue(title, AppHarness.waitFor(() -> manager.getNotification(1) != null
                && title.equals(String.valueOf(manager.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE))), 5000));
        return manager.getNotification(1);
    }

    private static String message(String me, String convo) {
        // Message payload whose sender id is me plus "-f", matching the friend seeded by
        // matchedUser, in conversation convo.
        return "{\"sender\":{\"fb_id\":\"" + me + "-f\",\"name\":\"Nia Lane\"},\"hang_id\":\"" + convo + "\",\"message\":\"Hi there\"}";
    }

    private static Fragment shown(Activity main) {
        return ((ActivityDailyPick_) main).getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void pushesAreStoredShownAndOpenTheirScreen() {
        String convo = MessagingTest.matchedUser("pu1");
        // A fixed ANDROID_ID is written before the main screen opens; the device record sent to
        // the backend must use it as its token.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Activity main = AppHarness.mainScreen("pu1");
        Context app = main.getApplicationContext();
        // The main screen tells the backend the device to push to.
        assertTrue(AppHarness.waitFor(() -> AppHarness.backend().user("pu1").has("device"), 5000));
        JsonObject device = AppHarness.backend().user("pu1").getAsJsonObject("device");
        assertEquals("android", device.get("device_type").getAsString());
        assertEquals("9774d56d682e549c", device.get("token").getAsString());
        // Each push must post a notification whose tap intent carries that push's action; the
        // event push instead carries its url as data, and the update push a store details link.
        Notification match = push(app, NotificationReceiver.ACTION_MATCH, "{\"fb_id\":\"pu1-f\",\"name\":\"Nia Lane\"}", "Nia Lane");
        assertEquals(NotificationReceiver.ACTION_MATCH, shadowOf(match.contentIntent).getSavedIntent().getAction());
        Notification friends = push(app, NotificationReceiver.ACTION_NEW_FRIENDS, "{\"new_friends\":[{\"fb_id\":\"pu1-f\",\"name\":\"Nia Lane\"}]}", "Nia Lane is your new friend");
        assertEquals(NotificationReceiver.ACTION_NEW_FRIENDS, shadowOf(friends.contentIntent).getSavedIntent().getAction());
        Notification picks = push(app, NotificationReceiver.ACTION_DAILY_PICKS, "{\"alert\":\"Fresh picks\"}", "New singles nearby");
        assertEquals(NotificationReceiver.ACTION_DAILY_PICKS, shadowOf(picks.contentIntent).getSavedIntent().getAction());
        Notification event = push(app, NotificationReceiver.ACTION_EVENT, "{\"event_name\":\"Party\",\"message\":\"Tonight\",\"url\":\"http://party.example/\"}", "Party");
        assertEquals("http://party.example/", shadowOf(event.contentIntent).getSavedIntent().getDataString());
        Notification update = push(app, NotificationReceiver.ACTION_APP_UPDATE, "{\"message\":\"Get it\"}", "A new version is available");
        assertTrue(shadowOf(update.contentIntent).getSavedIntent().getDataString().contains("details?id="));
        Notification message = push(app, NotificationReceiver.ACTION_MESSAGE, message("pu1", convo), "Nia Lane");

        // Every push must also be stored, each in its type's own list of the file.
        NotificationList stored = NotificationSerializer.deserializeFromFile(app);
        assertEquals("pu1-f", stored.matches.get(0).fbId);
        assertEquals("Hi there", stored.messages.get(0).message);
        assertEquals("Party", stored.events.get(0).eventName);
        assertEquals("Nia Lane", stored.newFriends.get(0).newFriends.get(0).name);
        assertEquals("Get it", stored.appUpdates.get(0).message);
        // Six pushes were sent above, one per push call, and the unread counter must count them
        // all.
        assertEquals(6, new AppData_(app).numberOfNotifications().get().intValue());

        Intent tap = shadowOf(message.contentIntent).getSavedIntent();
        // Launching the main activity with the message notification's intent must open the chat
        // and show its message.
        Activity opened = AppHarness.launch(ActivityDailyPick_.class, tap);
        assertTrue(AppHarness.waitFor(() -> shown(opened) instanceof ChatFragment && AppHarness.screen().contains("Hi there"), 5000));
    }

    @Test
    public void pushReplacesABrokenStoredList() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Called for its side effects before any push; the returned backend is not used.
        AppHarness.backend();
        // Writes a truncated JSON list into the notifications file; a push must still be stored,
        // with the new match first in the list read back.
        try (FileOutputStream out = app.openFileOutput(NotificationSerializer.NOTIFICATION_LIST_FILENAME, Context.MODE_PRIVATE)) {
            out.write("{\"matches\":[{\"fb_id\":".getBytes());
        }
        push(app, NotificationReceiver.ACTION_MATCH, "{\"fb_id\":\"br1-f\",\"name\":\"Nia Lane\"}", "Nia Lane");
        assertEquals("br1-f", NotificationSerializer.deserializeFromFile(app).matches.get(0).fbId);
    }

    @Test
    public void historyShowsStoredNotificationsAndTapsOpenTheMainScreen() {
        String convo = MessagingTest.matchedUser("hi1");
        ActivityDailyPick_ main = (ActivityDailyPick_) AppHarness.mainScreen("hi1");
        // Three pushes of different types are stored before the history is opened.
        push(main, NotificationReceiver.ACTION_MATCH, "{\"fb_id\":\"hi1-f\",\"name\":\"Nia Lane\"}", "Nia Lane");
        push(main, NotificationReceiver.ACTION_NEW_FRIENDS, "{\"new_friends\":[{\"fb_id\":\"hi1-f\",\"name\":\"Nia Lane\"}]}", "Nia Lane is your new friend");
        push(main, NotificationReceiver.ACTION_MESSAGE, message("hi1", convo), "Nia Lane");

        main.findViewById(R.id.tv_menu_settings).performClick();
        assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.btn_settings) != null, 5000));
        main.findViewById(R.id.btn_settings).performClick();
        assertTrue(AppHarness.waitFor(() -> shown(main) instanceof UserFragment && main.findViewById(R.id.tab_notifications) != null, 5000));
        main.findViewById(R.id.tab_notifications).performClick();
        assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.cnt_matches) != null, 5000));
        // Opening the notifications tab resets the unread counter to zero.
        assertEquals(0, new AppData_(main).numberOfNotifications().get().intValue());

        // Parallel arrays: for each section, the expected entry text, tap action, intent extra and
        // the screen the reopened main activity must show.
        int[] sections = {R.id.cnt_matches, R.id.cnt_new_friends, R.id.cnt_messages};
        String[] texts = {"Nia Lane: You matched with Nia!", "Nia Lane is your new friend: Do you want to get down with Nia?", "Nia Lane: Hi there"};
        String[] actions = {NotificationReceiver.ACTION_MATCH, NotificationReceiver.ACTION_NEW_FRIENDS, NotificationReceiver.ACTION_MESSAGE};
        String[] extras = {NotificationReceiver.MATCH, NotificationReceiver.NEW_FRIENDS, NotificationReceiver.MESSAGE_NOTIFICATION};
        Class<?>[] screens = {InboxFragment.class, FriendListFragment.class, ChatFragment.class};
        for (int i = 0; i < sections.length; i++) {
            ViewGroup section = main.findViewById(sections[i]);
            // The newest entry of a section is its last child.
            View item = section.getChildAt(section.getChildCount() - 1);
            // Title and message are joined with ": " for one comparison.
            assertEquals(texts[i], ((TextView) item.findViewById(R.id.txt_title)).getText() + ": " + ((TextView) item.findViewById(R.id.txt_message)).getText());
            item.performClick();
            // A tap starts ActivityDailyPick_ with an intent rather than switching screens in
            // place; the test launches that intent and waits for the expected fragment.
            Intent tap = shadowOf(main).getNextStartedActivity();
            assertEquals(ActivityDailyPick_.class.getName(), tap.getComponent().getClassName());
            assertEquals(actions[i], tap.getAction());
            assertTrue(tap.hasExtra(extras[i]));
            Activity opened = AppHarness.launch(ActivityDailyPick_.class, tap);
            Class<?> expected = screens[i];
            assertTrue(expected.getSimpleName(), AppHarness.waitFor(() -> expected.isInstance(shown(opened)), 5000));
        }
        // After the taps the first main activity must be finishing.
        assertTrue(main.isFinishing());
    }
}
