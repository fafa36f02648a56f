/*
 * Extends FragmentList with dependency and argument wiring, and moves event-bus callbacks onto the
 * UI thread. onCreate installs this fragment's OnViewChangedNotifier around init_ and
 * super.onCreate. init_ reads the list type argument and gets the BwfApiV3Service_ instance, so
 * both are set before the base onCreate runs. The root view is kept for internalFindViewById from
 * onCreateView until onDestroyView, and onViewCreated notifies listeners once it exists. The
 * nested builder stores the type in the arguments and always creates this subclass.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.events.ApiErrorEvent;
import com.dorvotia.common.events.ReceivedMyLikesEvent;
import com.dorvotia.common.model.ViewerList;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.jetbrains.annotations.NotNull;

public final class FragmentList_
    extends FragmentList
    implements HasViews
{

    /**
     * Bundle key for the serialized FragmentListType. The builder writes it and
     * injectFragmentArguments_ reads it.
     */
    public static final String TYPE_ARG = "type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one until the previous notifier is restored
        // after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so type and mApi are already set when the base class's
        // onCreate uses them.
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
        // contentView_ is null before onCreateView and after onDestroyView, so lookups then return
        // null instead of touching a stale view.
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
        // Drops the reference so the fragment does not hold the destroyed view hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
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

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TYPE_ARG)) {
                // The type is replaced only when the key is present, and the cast fails if another
                // Serializable was stored under it.
                type = (FragmentListType)args_.getSerializable(TYPE_ARG);
            }
        }
    }

    @Subscribe
    @Override
    public void onReceivedMyLikesEvent(@NotNull final ReceivedMyLikesEvent ev) {
        // Each bus handler passes the call to UiThreadExecutor with an empty id and zero delay, so
        // the base handler runs on the UI thread, whatever thread posted the event.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentList_
                    .super
                    .onReceivedMyLikesEvent(ev);
            }
        }, 0L);
    }

    @Subscribe
    @Override
    public void onReceiveViewers(@NotNull final ViewerList viewerList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentList_
                    .super
                    .onReceiveViewers(viewerList);
            }
        }, 0L);
    }

    @Subscribe
    @Override
    public void onApiErrorEvent(@NotNull final ApiErrorEvent e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentList_
                    .super
                    .onApiErrorEvent(e);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentList>
    {


        @Override
        public FragmentList build() {
            // Always builds this subclass so the wiring above takes effect, and attaches the
            // collected arguments before returning it.
            FragmentList_ fragment_ = new FragmentList_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ type(FragmentListType type) {
            // Stored as a Serializable under TYPE_ARG, which injectFragmentArguments_ reads back
            // during onCreate.
            args.putSerializable(TYPE_ARG, type);
            return this;
        }

    }

}
