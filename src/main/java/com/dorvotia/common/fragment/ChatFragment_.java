/*
 * Subclass of ChatFragment that carries out its annotations: it copies Bundle arguments into the
 * fields, looks up preferences, system service and beans, finds the views by id, binds the send
 * button and then calls initViews. The order is onCreate (init_ fills arguments and beans),
 * onCreateView (inflates frg_chat if the superclass gave no view), then onViewCreated, which fires
 * onViewChanged to assign views and call initViews. onDestroyView clears the view fields, and
 * onReceiveMessageThread is moved onto the main thread. The nested builder packs the same argument
 * keys into a Bundle and returns a new instance.
 */
package com.dorvotia.common.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvotia.common.R;
import com.dorvotia.common.adapters.ChatAdapter_;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.model.MessageThread;
import com.dorvotia.common.prefs.AppData_;
import com.dorvotia.flavor.app.ApplicationMain_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class ChatFragment_
    extends ChatFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and notifies them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The root view: null before onCreateView and after onDestroyView, and internalFindViewById
     * checks it.
     */
    private View contentView_;
    public final static String M_CONVERSATION_ID_ARG = "conversation_id";
    public final static String M_CONVO_TYPE_ARG = "convo_type";
    public final static String M_FRIEND_ID_ARG = "friend_id";
    public final static String M_FRIEND_IMAGE_URL_ARG = "friendImageUrl";
    public final static String M_FRIEND_NAME_ARG = "friend_name";
    public final static String M_FRIEND_SEX_ARG = "friend_sex";
    public final static String M_IS_NEW_CHAT_ARG = "is_new_chat";
    public final static String M_USER_ID_ARG = "user_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared static notifier is swapped for this fragment's own while init_ registers,
        // then put back, so the listener is attached to this instance only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before the view exists every lookup yields null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ChatFragment does not create a view itself, so this usually returns null and the layout
        // from the annotation is inflated below.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container.
            contentView_ = inflater.inflate(R.layout.frg_chat, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields releases the old view tree; the next onCreateView and
        // onViewChanged fill them again.
        contentView_ = null;
        mSendContainer = null;
        mMessage = null;
        mList = null;
        mLoadingView = null;
        btnSend = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs in onCreate, after the fragment is attached, so getActivity() is available for
        // these lookups.
        mAppData = new AppData_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mNotificationManager = ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
        mApp = ApplicationMain_.getInstance();
        // Service and adapter come from their getInstance_ factories with the activity as context.
        mApiV3 = BwfApiV3Service_.getInstance_(getActivity());
        mAdapter = ChatAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // ChatFragment's onViewCreated (which creates its AQuery) runs before the view fields are
        // assigned.
        super.onViewCreated(view, savedInstanceState);
        // This call triggers onViewChanged, which assigns the view fields and runs initViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mSendContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.cnt_send));
        mMessage = ((EditText) hasViews.internalFindViewById(R.id.edt_message));
        mList = ((StickyListHeadersListView) hasViews.internalFindViewById(android.R.id.list));
        mLoadingView = ((FrameLayout) hasViews.internalFindViewById(android.R.id.empty));
        btnSend = ((ImageButton) hasViews.internalFindViewById(R.id.btn_send));
        // If the layout has no btn_send, no click handler is set and sendMessage cannot be reached
        // from a button.
        if (btnSend != null) {
            btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatFragment_.this.sendMessage();
                }
            });
        }
        // initViews must come last because it uses mList and the adapter, which are set only above
        // and in init_.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments, or without a given key, the field keeps its default (null, or false
        // for mIsNewChat).
        if (args!= null) {
            if (args.containsKey(M_USER_ID_ARG)) {
                mUserId  = args.getString(M_USER_ID_ARG);
            }
            if (args.containsKey(M_FRIEND_ID_ARG)) {
                mFriendId  = args.getString(M_FRIEND_ID_ARG);
            }
            if (args.containsKey(M_FRIEND_NAME_ARG)) {
                mFriendName  = args.getString(M_FRIEND_NAME_ARG);
            }
            if (args.containsKey(M_FRIEND_SEX_ARG)) {
                mFriendSex  = args.getString(M_FRIEND_SEX_ARG);
            }
            if (args.containsKey(M_CONVO_TYPE_ARG)) {
                mConvoType  = args.getString(M_CONVO_TYPE_ARG);
            }
            if (args.containsKey(M_CONVERSATION_ID_ARG)) {
                mConversationId  = args.getString(M_CONVERSATION_ID_ARG);
            }
            if (args.containsKey(M_IS_NEW_CHAT_ARG)) {
                mIsNewChat  = args.getBoolean(M_IS_NEW_CHAT_ARG);
            }
            if (args.containsKey(M_FRIEND_IMAGE_URL_ARG)) {
                mFriendImageUrl  = args.getString(M_FRIEND_IMAGE_URL_ARG);
            }
        }
    }

    @Override
    @Subscribe
    public void onReceiveMessageThread(final MessageThread messageThread) {
        // The superclass handler is posted to the main thread with zero delay, so it runs there
        // whichever thread the bus delivers on.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatFragment_.super.onReceiveMessageThread(messageThread);
            }
        }, 0L);
    }

    /**
     * Packs arguments into the FragmentBuilder's args Bundle; each setter returns the builder so
     * calls can be chained.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ChatFragment>
    {

        @Override
        public ChatFragment build() {
            // A ChatFragment_ is returned so the annotation wiring above runs for the new
            // fragment.
            ChatFragment_ fragment_ = new ChatFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Calling a setter twice overwrites the earlier value for that key.
         */
        public FragmentBuilder_ mUserId(String mUserId) {
            args.putString(M_USER_ID_ARG, mUserId);
            return this;
        }

        public FragmentBuilder_ mFriendId(String mFriendId) {
            args.putString(M_FRIEND_ID_ARG, mFriendId);
            return this;
        }

        public FragmentBuilder_ mFriendName(String mFriendName) {
            args.putString(M_FRIEND_NAME_ARG, mFriendName);
            return this;
        }

        public FragmentBuilder_ mFriendSex(String mFriendSex) {
            args.putString(M_FRIEND_SEX_ARG, mFriendSex);
            return this;
        }

        public FragmentBuilder_ mConvoType(String mConvoType) {
            args.putString(M_CONVO_TYPE_ARG, mConvoType);
            return this;
        }

        public FragmentBuilder_ mConversationId(String mConversationId) {
            args.putString(M_CONVERSATION_ID_ARG, mConversationId);
            return this;
        }

        public FragmentBuilder_ mIsNewChat(boolean mIsNewChat) {
            args.putBoolean(M_IS_NEW_CHAT_ARG, mIsNewChat);
            return this;
        }

        public FragmentBuilder_ mFriendImageUrl(String mFriendImageUrl) {
            args.putString(M_FRIEND_IMAGE_URL_ARG, mFriendImageUrl);
            return this;
        }

    }

}
