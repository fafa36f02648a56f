/*
 * Subclass of InboxFragment that supplies the API service and inflates frg_inbox when the base
 * returns no view. It then binds the pull-to-refresh list, the loading view and the empty-state
 * view, wires the browse-friends button and calls initializeViews. Conversation lists arriving on
 * the event bus are re-posted to the UI thread before reaching the base handler. Setup happens in
 * onCreate, binding in onViewCreated, and onDestroyView clears every bound reference.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.model.ConversationList;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InboxFragment_
    extends InboxFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ attach to it. The
        // previous notifier comes back after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null while no content view exists.
        return ((T)((contentView_ == null)?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefers the base class's view and inflates the default layout only on null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_inbox, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so a destroyed view is not retained, and the next onViewCreated rebinds them.
        mList = null;
        mLoadingView = null;
        mNoMessagesView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApiV3 = BwfApiV3Service_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InboxFragment_.FragmentBuilder_ builder() {
        return new InboxFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        mList = ((PullToRefreshListView) hasViews.internalFindViewById(R.id.pull_to_refresh_listview));
        mLoadingView = ((FrameLayout) hasViews.internalFindViewById(R.id.loading));
        mNoMessagesView = ((LinearLayout) hasViews.internalFindViewById(R.id.no_messages_view));
        {
            View view = hasViews.internalFindViewById(R.id.btn_browse_friends);
            // The listener is attached only when the layout contains the button, so a layout
            // without it still binds.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        browseFriends();
                    }

                });
            }
        }
        // Runs after all three views and the click listener are in place.
        initializeViews();
    }

    @Subscribe
    public void onReceiveMessageList(final ConversationList messages) {
        // The base handler always executes on the UI thread, where the list and status views may
        // be touched, whatever thread posted the event.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                InboxFragment_.super.onReceiveMessageList(messages);
            }

        }
, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InboxFragment_.FragmentBuilder_, InboxFragment>
    {


        @Override
        public InboxFragment build() {
            InboxFragment_ fragment_ = new InboxFragment_();
            // No arguments are defined, so the fragment gets whatever Bundle the inherited builder
            // holds.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
