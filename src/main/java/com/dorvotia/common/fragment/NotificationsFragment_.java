/*
 * Subclass of NotificationsFragment that injects the app data store and API service and inflates
 * frg_notifications when the base returns no view. It binds an empty-state text and five category
 * containers (matches, messages, events, new friends and app updates), then calls initViews.
 * Notification lists received from the event bus are forwarded to the base handler on the UI
 * thread. The notifier swap in onCreate is what links view binding in onViewCreated to this
 * fragment.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.notifications.models.NotificationList;
import com.dorvotia.common.prefs.AppData_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationsFragment_ extends NotificationsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily makes this fragment's notifier current so the registration in init_ lands on
        // it, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection precedes super.onCreate, so mAppData and mApi are set when the base onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created or after it is destroyed.
        return ((T)((contentView_ == null)?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view takes precedence, and the default layout is inflated only on null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_notifications, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All six bound views are released with the root, and onViewChanged reassigns them for the
        // next view.
        contentView_ = null;
        mNoNotifications = null;
        mMatchesContainer = null;
        mMessagesContainer = null;
        mEventsContainer = null;
        mNewFriendsContainer = null;
        mAppUpdatesContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        mAppData = new AppData_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApi = BwfApiV3Service_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the base onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NotificationsFragment_.FragmentBuilder_ builder() {
        return new NotificationsFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        mNoNotifications = ((TextView) hasViews.internalFindViewById(R.id.txt_no_notifications));
        mMatchesContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.cnt_matches));
        mMessagesContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.cnt_messages));
        mEventsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.cnt_events));
        mNewFriendsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.cnt_new_friends));
        mAppUpdatesContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.cnt_app_updates));
        // initViews sees every container bound, or null for any id missing from the layout.
        initViews();
    }

    @Subscribe
    public void onReceiveNotificationList(final NotificationList list) {
        // Re-posts the event to the UI thread so the base handler can update the containers from
        // whichever thread posted it.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                NotificationsFragment_.super.onReceiveNotificationList(list);
            }

        }
, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NotificationsFragment_.FragmentBuilder_, NotificationsFragment>
    {


        @Override
        public NotificationsFragment build() {
            NotificationsFragment_ fragment_ = new NotificationsFragment_();
            // No arguments are defined, so the Bundle is whatever the inherited builder holds.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
