/*
 * Extends FragmentPreference with wiring for its user preferences and API service, and moves two
 * event-bus callbacks onto the UI thread. onCreate installs this fragment's OnViewChangedNotifier,
 * runs init_ so mUserPrefs and mApi exist before the base onCreate, then restores the previous
 * notifier. The root view is kept from onCreateView to onDestroyView for internalFindViewById, and
 * onViewCreated notifies listeners once it exists. The builder takes no options and always creates
 * this subclass.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.model.LocationList;
import com.dorvotia.common.model.User;
import com.dorvotia.common.prefs.UserPrefs_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.jetbrains.annotations.Nullable;

public final class FragmentPreference_
    extends FragmentPreference
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Until the previous notifier is restored below, this fragment's notifier is the current
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so mUserPrefs and mApi are set when the base class's onCreate
        // uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the window between onCreateView and onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the destroyed view so later lookups return null.
        contentView_ = null;
    }

    @SuppressWarnings("deprecation")
    private void init_(Bundle savedInstanceState) {
        // Both dependencies are built from the activity, so init_ relies on getActivity being
        // non-null during onCreate.
        mUserPrefs = new UserPrefs_(getActivity());
        mApi = BwfApiV3Service_.getInstance_(getActivity());
    }

    /**
     * Calling notifyViewChanged() using a thread local OnViewChangedNotifier created during onCreate()
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Subscribe
    @Override
    public void onReceiveUser(@Nullable final User user) {
        // The user may be null. It is passed unchanged to the base handler, which runs on the UI
        // thread through UiThreadExecutor with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentPreference_.
                        super.onReceiveUser(user);
            }
        }, 0L);
    }

    @Subscribe
    @Override
    public void onReceivedLocation(@Nullable final LocationList response) {
        // The location list may be null and is passed on unchanged, on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentPreference_.
                        super.onReceivedLocation(response);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentPreference>
    {


        @Override
        public FragmentPreference build() {
            // Always creates this subclass and gives it the builder's arguments bundle.
            FragmentPreference_ fragment_ = new FragmentPreference_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
