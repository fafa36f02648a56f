/*
 * Builds the notifications screen from notifications saved on file, with one container each for
 * matches, messages, events, new friends and app updates. When the views are bound, the saved
 * NotificationList is read. If it has notifications, each setup method either fills its container
 * or hides it when its category is empty; otherwise every container is hidden and a
 * no-notifications text is shown. Each entry is a NotificationView bound with an image, title,
 * message, timestamp and the Intent to fire. Opening the screen resets the stored notification
 * counter to zero.
 */
package com.dorvotia.common.fragment;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.model.SimpleFriend;
import com.dorvotia.common.notifications.NotificationReceiver;
import com.dorvotia.common.notifications.NotificationSerializer;
import com.dorvotia.common.notifications.models.AppUpdateNotification;
import com.dorvotia.common.notifications.models.EventNotification;
import com.dorvotia.common.notifications.models.MatchNotification;
import com.dorvotia.common.notifications.models.MessageNotification;
import com.dorvotia.common.notifications.models.NewFriendsNotification;
import com.dorvotia.common.notifications.models.NotificationList;
import com.dorvotia.common.prefs.AppData_;
import com.dorvotia.common.utils.AndroidUtils;
import com.dorvotia.common.utils.ListUtils;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.views.NotificationView;
import com.dorvotia.common.views.NotificationView_;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.frg_notifications)
public class NotificationsFragment extends Fragment
{
    @ViewById(R.id.cnt_matches)
    LinearLayout mMatchesContainer;

    @ViewById(R.id.cnt_messages)
    LinearLayout mMessagesContainer;

    @ViewById(R.id.cnt_events)
    LinearLayout mEventsContainer;

    @ViewById(R.id.cnt_new_friends)
    LinearLayout mNewFriendsContainer;

    @ViewById(R.id.cnt_app_updates)
    LinearLayout mAppUpdatesContainer;
    @ViewById(R.id.txt_no_notifications)
    TextView mNoNotifications;

    /**
     * AndroidAnnotations shared preferences, used here only for the unread notification counter.
     */
    @Pref
    AppData_ mAppData;

    @Bean
    BwfApiV3Service mApi;

    /**
     * Runs each time the view is bound, so a recreated view is refilled from the file.
     */
    @AfterViews
    void initViews()
    {
        NotificationList notifications = NotificationSerializer.deserializeFromFile(getActivity());

        // A null result from the file is handled the same way as a list with no notifications.
        if (notifications != null && notifications.hasNotifications()) {
            setupMatchNotifications(notifications);
            setupMessagesNotifications(notifications);
            setupEventNotifications(notifications);
            setupNewFriendsNotifications(notifications);
            setupAppUpdateNotifications(notifications);
        }
        else {
            mNoNotifications.setVisibility(View.VISIBLE);
            mMatchesContainer.setVisibility(View.GONE);
            mMessagesContainer.setVisibility(View.GONE);
            mEventsContainer.setVisibility(View.GONE);
            mNewFriendsContainer.setVisibility(View.GONE);
            mAppUpdatesContainer.setVisibility(View.GONE);
        }

        // Runs in both branches, so the counter is cleared even when nothing is shown.
        clearNotificationsCounter();
    }

    private void clearNotificationsCounter() {
        mAppData.numberOfNotifications().put(0);
    }

    @Subscribe
    @UiThread
    public void onReceiveNotificationList(NotificationList notifications)
    {

    }

    /**
     * Adds one row per app-update notification. Every row has the same title and store link and
     * differs only in message and timestamp.
     */
    private void setupAppUpdateNotifications(NotificationList notifications)
    {
        if (ListUtils.isNotEmpty(notifications.appUpdates))
        {
            mAppUpdatesContainer.setVisibility(View.VISIBLE);

            for (AppUpdateNotification n : notifications.appUpdates)
            {
                NotificationView notificationView = NotificationView_.build(getActivity());

                String title = getString(R.string.new_version_is_available);

                // Open the store listing in the Play Store app if present, otherwise in the browser
                Intent intent;

                if (AndroidUtils.isPlayStoreInstalled((Application)getActivity().getApplicationContext()))
                {
                    Uri uri = Uri.parse("market://details?id=com.bang.bangwithfriends");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
                else
                {
                    Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.bang.bangwithfriends");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }

                // This bindData overload takes a drawable resource id, while the friend and
                // message rows pass an image URL.
                notificationView.bindData(R.drawable.ic_notification_app_update, title, n.message,
                        n.timestamp, intent);
                mAppUpdatesContainer.addView(notificationView);
            }
        }
        else
        {
            mAppUpdatesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each row names only the first friend in its notification, but the whole newFriends list goes
     * into the Intent.
     */
    private void setupNewFriendsNotifications(NotificationList notifications)
    {
        if (ListUtils.isNotEmpty(notifications.newFriends))
        {
            mNewFriendsContainer.setVisibility(View.VISIBLE);

            for (NewFriendsNotification n : notifications.newFriends)
            {
                // Each NewFriendsNotification must hold at least one friend; an empty list throws
                // IndexOutOfBoundsException here.
                SimpleFriend friend = n.newFriends.get(0);
                // "Ana Lopez" gives "Ana". A name without spaces is used whole.
                String firstName = friend.name.split(" ")[0];

                // The requested profile image size is 64 dp, converted to pixels for this device.
                int imageSize = AndroidUtils.dpToPixels(getActivity(), 64.0F);
                String img = FbUtils.getSquareProfileUrl(getContext(), friend.fbId, imageSize);

                NotificationView notificationView = NotificationView_.build(getActivity());

                String title = getString(R.string._is_your_new_friend, friend.name);
                String message = getString(R.string.do_you_want_to_get_down, firstName);

                // Opens ActivityDailyPick_ with the new-friends action, and the receiver's key
                // carries the friend list.
                Intent intent = new Intent(getActivity(), ActivityDailyPick_.class);
                intent.setAction(NotificationReceiver.ACTION_NEW_FRIENDS);
                intent.putExtra(NotificationReceiver.NEW_FRIENDS, n.newFriends);

                notificationView.bindData(img, title, message, n.timestamp, intent);
                mNewFriendsContainer.addView(notificationView);
            }
        }
        else
        {
            mNewFriendsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each event row opens its own URL with ACTION_VIEW and shows the event name as its title.
     */
    private void setupEventNotifications(NotificationList notifications)
    {
        if (ListUtils.isNotEmpty(notifications.events))
        {
            mEventsContainer.setVisibility(View.VISIBLE);

            for (EventNotification n : notifications.events)
            {
                NotificationView notificationView = NotificationView_.build(getActivity());

                Uri uri = Uri.parse(n.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                notificationView.bindData(R.drawable.ic_notification_general,
                        n.eventName, n.message, n.timestamp, intent);
                mEventsContainer.addView(notificationView);
            }
        }
        else
        {
            mEventsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The sender's name is the title, and the whole MessageNotification is passed as an extra to
     * ActivityDailyPick_.
     */
    private void setupMessagesNotifications(NotificationList notifications)
    {
        if (ListUtils.isNotEmpty(notifications.messages))
        {
            mMessagesContainer.setVisibility(View.VISIBLE);

            for (MessageNotification n : notifications.messages)
            {
                NotificationView notificationView = NotificationView_.build(getActivity());
                String img = FbUtils.getSquareProfileUrl(getContext(), n.sender.fbId, SizeUtils.MINI_PROFILE_IMAGE_SIZE);

                Intent i = new Intent(getActivity(), ActivityDailyPick_.class);
                i.setAction(NotificationReceiver.ACTION_MESSAGE);
                i.putExtra(NotificationReceiver.MESSAGE_NOTIFICATION, n);

                notificationView.bindData(img, n.sender.name, n.message, n.timestamp, i);
                mMessagesContainer.addView(notificationView);
            }
        }
        else
        {
            mMessagesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The message uses only the first word of the match's name, while the title and the
     * SimpleFriend extra use the full name.
     */
    private void setupMatchNotifications(NotificationList notifications)
    {
        if (ListUtils.isNotEmpty(notifications.matches))
        {
            mMatchesContainer.setVisibility(View.VISIBLE);

            for (MatchNotification n : notifications.matches)
            {
                NotificationView notificationView = NotificationView_.build(getActivity());
                String img = FbUtils.getSquareProfileUrl(getContext(), n.fbId, SizeUtils.MINI_PROFILE_IMAGE_SIZE);
                String firstName = n.name.split(" ")[0];
                String message = getString(R.string.you_matched_with, firstName);

                Intent i = new Intent(getActivity(), ActivityDailyPick_.class);
                i.setAction(NotificationReceiver.ACTION_MATCH);
                i.putExtra(NotificationReceiver.MATCH, new SimpleFriend(n.name, n.fbId));

                notificationView.bindData(img, n.name, message, n.timestamp, i);
                mMatchesContainer.addView(notificationView);
            }
        }
        else
        {
            mMatchesContainer.setVisibility(View.GONE);
        }
    }


}
