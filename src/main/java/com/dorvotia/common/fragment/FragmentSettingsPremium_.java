/*
 * Extends FragmentSettingsPremium with wiring for its API service, and moves its user callback
 * onto the UI thread. onCreate installs this fragment's OnViewChangedNotifier, runs init_ so mApi
 * is set before the base onCreate, then restores the previous notifier. The root view is kept from
 * onCreateView to onDestroyView for internalFindViewById, and onViewCreated notifies listeners
 * after the base setup. The builder takes no options and always creates this subclass.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.model.User;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.jetbrains.annotations.Nullable;

public final class FragmentSettingsPremium_
    extends FragmentSettingsPremium
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current for init_ and super.onCreate, then hands back the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs first so mApi is available when the base onCreate runs.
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
        // Lookups return null before the view exists or after it is destroyed.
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
        // Releases the destroyed view hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The service instance is obtained from the activity, which must therefore be attached by
        // onCreate.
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
        // The user, possibly null, is passed unchanged to the base handler on the UI thread, with
        // zero delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentSettingsPremium_
                    .super
                    .onReceiveUser(user);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentSettingsPremium>
    {


        @Override
        public FragmentSettingsPremium build() {
            // Returns this subclass with the builder's arguments attached.
            FragmentSettingsPremium_ fragment_ = new FragmentSettingsPremium_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
