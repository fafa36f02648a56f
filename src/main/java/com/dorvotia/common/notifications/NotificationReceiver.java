/*
 * Turns pushed broadcasts into status-bar notifications and a persisted notification history.
 * onReceive reads the JSON payload from the intent extras and picks the model class by intent
 * action. It appends the parsed item to the NotificationList loaded through
 * NotificationSerializer, shows a notification, then writes the list back and bumps a stored
 * counter. Display methods that download a profile image run in the background and hand off to
 * showNotification on the UI thread, which uses one shared notification id. Match and message
 * pushes also raise a new-message flag and post a bus event.
 */
package com.dorvotia.common.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.NewMsgEvent;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.model.SimpleFriend;
import com.dorvotia.common.notifications.models.AppUpdateNotification;
import com.dorvotia.common.notifications.models.BaseNotification;
import com.dorvotia.common.notifications.models.DailyPicksNotification;
import com.dorvotia.common.notifications.models.EventNotification;
import com.dorvotia.common.notifications.models.MatchNotification;
import com.dorvotia.common.notifications.models.MessageNotification;
import com.dorvotia.common.notifications.models.NewFriendsNotification;
import com.dorvotia.common.notifications.models.NotificationList;
import com.dorvotia.common.prefs.AppData_;
import com.dorvotia.common.utils.AndroidUtils;
import com.dorvotia.common.utils.BitmapUtils;
import com.dorvotia.common.utils.ListUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EReceiver
public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationReceiver.class.getSimpleName();

    // Broadcast Action that is triggered in broadcast receiver
    public static final String ACTION_MATCH            = "com.bang.bangwithfriends.ACTION_MATCH";
    public static final String ACTION_MESSAGE          = "com.bang.bangwithfriends.ACTION_MESSAGE";
    public static final String ACTION_DAILY_PICKS      = "com.bang.bangwithfriends.ACTION_DAILY_PICKS";
    public static final String ACTION_NEW_FRIENDS      = "com.bang.bangwithfriends.ACTION_NEW_FRIENDS";
    public static final String ACTION_EVENT            = "com.bang.bangwithfriends.ACTION_EVENT";
    public static final String ACTION_APP_UPDATE       = "com.bang.bangwithfriends.ACTION_APP_UPDATE";

    // Extra on the intent used for routing an activity.
    public static final String MESSAGE_NOTIFICATION    = "com.bang.bangwithfriends.MESSAGE_NOTIFICATION";  /// MessageNotification
    /**
     * MATCH carries a SimpleFriend built from the match's name and fb_id, and NEW_FRIENDS carries
     * the whole new-friends list.
     */
    public static final String MATCH                   = "com.bang.bangwithfriends.MATCH";                 /// SimpleFriend
    public static final String DAILY_PICKS_NOTIFICATION = "com.bang.bangwithfriends.DAILY_PICKS_NOTIFICATION";
    public static final String NEW_FRIENDS             = "com.bang.bangwithfriends.NEW_FRIENDS";

    // Caching
    private JsonParser mParser;
    /**
     * Both the Gson and the parser are created on first use by getGson and getParser, then reused
     * by this receiver instance.
     */
    private Gson mGson;

    /**
     * Injected preferences that hold the running count of received notifications.
     */
    @Pref
    AppData_ mAppData;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Without extras there is no payload, so nothing is stored, shown or counted.
        if(intent.getExtras() == null) {
            Log.e(TAG, "null extra");
            return;
        }
        intent.getExtras().getString("com.parse.Channel");
        String data = intent.getExtras().getString("com.parse.Data");
        // The payload under com.parse.Data must be a JSON object string; getAsJsonObject throws
        // for an array or a primitive.
        JsonObject jsonObject = getParser().parse(data).getAsJsonObject();

        BaseNotification baseNotification = null;
        // A missing or unreadable file, or a stored list with no notifications, is replaced by a
        // new NotificationList(true) before the new item is appended.
        NotificationList notificationList = NotificationSerializer.deserializeFromFile(context);
        if(notificationList == null || !notificationList.hasNotifications()) {
            notificationList = new NotificationList(true);
        }

        // Each known action parses the same JSON into its own model and appends it to the matching
        // list. An unknown action adds and shows nothing, but it still rewrites the file and
        // increments the counter.
        if (action.equals(ACTION_MATCH)) {
            MatchNotification match = getGson().fromJson(jsonObject, MatchNotification.class);
            baseNotification = match;
            notificationList.matches.add(match);
            displayMatchNotification(context, match);
            // setNewMsgFlag runs right after the background display is queued, so the flag and the
            // event do not wait for the image download.
            setNewMsgFlag(context);
        } else if (action.equals(ACTION_MESSAGE)) {
            MessageNotification message = getGson().fromJson(jsonObject, MessageNotification.class);
            baseNotification = message;
            notificationList.messages.add(message);
            displayMessageNotification(context, message);
            setNewMsgFlag(context);
        } else if (action.equals(ACTION_EVENT)) {
            EventNotification event = getGson().fromJson(jsonObject, EventNotification.class);
            baseNotification = event;
            notificationList.events.add(event);
            displayEventNotification(context, event);
        } else if (action.equals(ACTION_NEW_FRIENDS)) {
            NewFriendsNotification newFriends = getGson().fromJson(jsonObject, NewFriendsNotification.class);
            baseNotification = newFriends;
            notificationList.newFriends.add(newFriends);
            displayNewFriendsNotification(context, newFriends);
        } else if (action.equals(ACTION_APP_UPDATE)) {
            AppUpdateNotification appUpdateNotification = getGson().fromJson(jsonObject, AppUpdateNotification.class);
            baseNotification = appUpdateNotification;
            notificationList.appUpdates.add(appUpdateNotification);
            displayAppUpdateNotification(context, appUpdateNotification);
        } else if (action.equals(ACTION_DAILY_PICKS)) {
            // Daily picks are shown but never added to the list, and they get no timestamp,
            // because baseNotification stays null.
            DailyPicksNotification dailyPicksNotification = getGson().fromJson(jsonObject, DailyPicksNotification.class);
            displayDailyPicksNotification(context, dailyPicksNotification);
        }

        // The timestamp is set on the same object already in the list and before serialization, so
        // it is written to the file.
        if(baseNotification != null) {
            baseNotification.timestamp = new Date();
        }

        // Cache list of notification
        NotificationSerializer.serializeToFile(context, notificationList);

        // The count goes up by one for every broadcast that had extras, whatever its action.
        int notificationNumber = mAppData.numberOfNotifications().get() + 1;
        mAppData.numberOfNotifications().put(notificationNumber);
    }

    @Background
    void displayNewFriendsNotification(Context context, NewFriendsNotification newFriendsNotification) {
        // Returns without showing anything when the payload has no friends.
        if(newFriendsNotification == null || ListUtils.isEmpty(newFriendsNotification.newFriends)) {
            return;
        }

        Intent intent = new Intent(context, ActivityDailyPick_.class);
        intent.setAction(ACTION_NEW_FRIENDS);
        // The whole friend list travels as the extra, while the notification itself describes only
        // the first friend.
        intent.putExtra(NEW_FRIENDS, newFriendsNotification.newFriends);

        // Request code 0 with FLAG_UPDATE_CURRENT means a later pending intent for the same
        // activity and action reuses this one, carrying the latest extras.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        SimpleFriend friend0 = newFriendsNotification.newFriends.get(0);
        // The first word of the name fills the second line; for example, "Ann Lee" gives "Ann".
        String firstName = friend0.name.split(" ")[0];
        // 64 dp converted to pixels sets the size requested for the square profile image.
        int size = AndroidUtils.dpToPixels(context, 64);

        // Downloads the image over the network, which is why this method runs in the background.
        Bitmap bitmap = BitmapUtils.getBitmapFromURL(FbUtils.getSquareProfileUrl(context, friend0.fbId, size));
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_d_logo)
                .setLargeIcon(bitmap)
                .setContentTitle(context.getString(R.string._is_your_new_friend, friend0.name))
                .setContentText(context.getString(R.string.do_you_want_to_get_down, firstName))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .getNotification();

        showNotification(context, notification);
    }

    private void displayEventNotification(Context context, EventNotification event) {
        // Opens the event's url in whichever app handles ACTION_VIEW; this method runs on the
        // receiver's thread because it only decodes a bundled drawable.
        Uri uri = Uri.parse(event.url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_general);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_d_logo)
                .setLargeIcon(bitmap)
                .setContentTitle(event.eventName)
                .setContentText(event.message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .getNotification();

        showNotification(context, notification);
    }

    private void displayAppUpdateNotification(Context context, AppUpdateNotification appUpdate) {
        Uri uri = null;
        Intent intent = null;
        // When the Play Store app is present, the link opens it through a market: URI; otherwise
        // the web store page is used.
        if (AndroidUtils.isPlayStoreInstalled((Application) context.getApplicationContext())) {
            uri = Uri.parse("market://details?id=com.bang.bangwithfriends");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            uri = Uri.parse("http://play.google.com/store/apps/details?id=com.bang.bangwithfriends");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_app_update);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_d_logo)
                .setLargeIcon(bitmap)
                .setContentTitle(context.getString(R.string.new_version_is_available))
                .setContentText(appUpdate.message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .getNotification();

        showNotification(context, notification);
    }

    @Background
    void displayMessageNotification(Context context, MessageNotification message) {
        // With no sender there is no title or image to show, so the message is stored but not
        // displayed.
        if (message == null || message.sender == null) {
            return;
        }

        Intent intent = new Intent(context, ActivityDailyPick_.class);
        intent.setAction(ACTION_MESSAGE);
        // The whole MessageNotification rides on the intent, so the opened activity receives the
        // full message.
        intent.putExtra(MESSAGE_NOTIFICATION, message);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int size = AndroidUtils.dpToPixels(context, 64);
        Bitmap bitmap = BitmapUtils.getBitmapFromURL(FbUtils.getSquareProfileUrl(context, message.sender.fbId, size));
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_d_logo)
                .setLargeIcon(bitmap)
                .setContentTitle(message.sender.name)
                .setContentText(message.message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .getNotification();

        showNotification(context, notification);
    }

    @Background
    void displayMatchNotification(Context context, MatchNotification match) {
        Intent intent = new Intent(context, ActivityDailyPick_.class);
        intent.setAction(ACTION_MATCH);
        // Only the name and fb_id are passed on, wrapped in a SimpleFriend.
        intent.putExtra(MATCH, new SimpleFriend(match.name, match.fbId));

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The text puts the first word of the match's name into the you_matched_with string via
        // String.format.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_d_logo)
                .setContentTitle(match.name)
                .setContentText(String.format(context.getString(R.string.you_matched_with), match.name.split(" ")[0]))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The large icon is downloaded only when the match has an fb_id; otherwise the
        // notification shows just the small icon.
        if (match.fbId != null) {
            int size = AndroidUtils.dpToPixels(context, 64);
            Bitmap bitmap = BitmapUtils.getBitmapFromURL(FbUtils.getSquareProfileUrl(context, match.fbId, size));
            builder.setLargeIcon(bitmap);
        }
        Notification notification = builder.getNotification();

        showNotification(context, notification);
    }

    @Background
    void displayDailyPicksNotification(Context context, DailyPicksNotification message) {

        // No extras are attached; the action alone tells the activity that the intent came from
        // daily picks.
        Intent intent = new Intent(context, ActivityDailyPick_.class);
        intent.setAction(ACTION_DAILY_PICKS);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_general);

        // message.alert supplies the text under a fixed title.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_d_logo)
                .setLargeIcon(bitmap)
                .setContentTitle(context.getString(R.string.notification_new_nearby_singles))
                .setContentText(message.alert)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .getNotification();

        showNotification(context, notification);
    }

    @UiThread
    void showNotification(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means each new notification replaces whichever notification from this
        // receiver is currently showing.
        notificationManager.notify(1, notification);
    }

    // Utils
    private Gson getGson() {
        if (mGson == null) {
            // Dates in payloads must match this pattern, where Z stands for a numeric offset such
            // as +0000.
            mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        }
        return mGson;
    }

    private JsonParser getParser() {
        if (mParser == null) {
            mParser = new JsonParser();
        }
        return mParser;
    }

    private void setNewMsgFlag(Context context) {
        // Set NEW_MESSAGE_FLAG and notify listeners
        SharedPreferences prefs =
                context.getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        // commit writes synchronously, so a listener reacting to NewMsgEvent already reads
        // has_new_msg as true.
        prefs.edit().putBoolean("has_new_msg", true).commit();
        BusProvider.get().post(new NewMsgEvent());
    }
}
