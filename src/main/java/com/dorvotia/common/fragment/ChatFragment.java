/*
 * Shows one conversation as a list with a profile header, keeps it current by polling the server
 * every two seconds while resumed, and applies the MessageThread objects that arrive on the Otto
 * bus. An incoming thread replaces the adapter's content only when the adapter has none or the new
 * thread is longer, so a message appended locally by sendMessage stays visible until the server's
 * copy catches up. The annotated fields are filled by the ChatFragment_ subclass before initViews
 * runs; onResume registers on the bus and starts a fresh executor, and onPause undoes both.
 * Long-pressing a message copies its text to the clipboard.
 */
package com.dorvotia.common.fragment;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick;
import com.dorvotia.common.adapters.ChatAdapter;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.ChangeFragmentEvent;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.common.model.Message;
import com.dorvotia.common.model.MessageThread;
import com.dorvotia.common.model.Sender;
import com.dorvotia.common.model.User;
import com.dorvotia.common.prefs.AppData_;
import com.dorvotia.common.utils.ListUtils;
import com.dorvotia.common.views.ChatHeaderView;
import com.dorvotia.common.views.ChatHeaderView_;
import com.dorvotia.flavor.app.ApplicationMain;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(R.layout.frg_chat)
public class ChatFragment extends Fragment {

    private static final String TAG = "ChatFragment";

    /**
     * Argument keys here must match the constants ChatFragment_ uses to read them from the
     * fragment's Bundle.
     */
    @FragmentArg("user_id")
    String mUserId;

    @FragmentArg("friend_id")
    String mFriendId;

    @FragmentArg("friend_name")
    String mFriendName;

    @FragmentArg("friend_sex")
    String mFriendSex;

    @FragmentArg("convo_type")
    String mConvoType;

    @FragmentArg("conversation_id")
    String mConversationId;

    @FragmentArg("is_new_chat")
    boolean mIsNewChat;

    @FragmentArg("friendImageUrl")
    String mFriendImageUrl;

    @ViewById(R.id.cnt_send)
    LinearLayout mSendContainer;

    @ViewById(R.id.edt_message)
    EditText mMessage;

    /**
     * A wrapper around a ListView; getWrappedList() reaches the inner list for stack-from-bottom
     * settings.
     */
    @ViewById(android.R.id.list)
    StickyListHeadersListView mList;

    /**
     * Shown while the list is empty and hidden once the first thread arrives.
     */
    @ViewById(android.R.id.empty)
    FrameLayout mLoadingView;

    private AQuery aq;

    @SystemService
    NotificationManager mNotificationManager;

    @Bean
    ChatAdapter mAdapter;

    @Bean
    BwfApiV3Service mApiV3;

    @Pref
    AppData_ mAppData;

    @App
    ApplicationMain mApp;

    @ViewById(R.id.btn_send)
    ImageButton btnSend;

    /**
     * Set in onActivityCreated and used in onResume, which the fragment lifecycle always calls
     * later.
     */
    private InterfaceMain mCallback;

    /**
     * Both are replaced on every onResume and stopped on every onPause.
     */
    ScheduledFuture<?> scheduledFuture;
    private ScheduledExecutorService mExec;

    private AdapterView.OnItemLongClickListener oilc = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the chat header
            if (position > 0) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The header takes list position 0, so list position p maps to adapter item p - 1:
                // long-pressing position 3 copies the text of item 2.
                ClipData clip = ClipData.newPlainText("", mAdapter.getItem(position - 1).text);
                clipboard.setPrimaryClip(clip);
                Snackbar.make(getView(), R.string.text_copied, Snackbar.LENGTH_SHORT).show();
            }
            // Returning true marks the long press as handled, also on the header.
            return true;
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        aq = new AQuery(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // A host that does not implement InterfaceMain fails the cast, and the fragment stops
            // with a RuntimeException.
            mCallback = (InterfaceMain) getActivity();
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            throw new RuntimeException("Hosting activity must implement InterfaceMain");
        }

        float scale = getActivity().getResources()
                .getDisplayMetrics().density;
        // 96 dp converted to pixels: at density 2.0 this is -192 up and 192 down.
        final float ANIM_UP_BY = -96 * scale;
        final float ANIM_DOWN_BY = 96 * scale;

        TranslateAnimation translateUpAnim = new TranslateAnimation(0, 0, 0, ANIM_UP_BY);
        translateUpAnim.setDuration(getActivity().getResources().getInteger(
                android.R.integer.config_longAnimTime));

        TranslateAnimation translateDownAnim = new TranslateAnimation(0, 0, 0, ANIM_DOWN_BY);
        translateDownAnim.setDuration(getActivity().getResources().getInteger(
                android.R.integer.config_longAnimTime));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before polling starts, and the first poll runs with no delay.
        BusProvider.get().register(this);
        mCallback.onChatFragmentResume(mFriendName);

        // poll the message thread every 2 seconds while visible
        Runnable task = () -> mApiV3.requestMessageThread(mConversationId,
                mConvoType);
        // A new executor is needed on each resume because onPause shuts the previous one down, and
        // a shut-down executor cannot take new tasks.
        mExec = Executors.newSingleThreadScheduledExecutor();
        // Initial delay 0 sends the first request right away; later runs start every 2 seconds
        // measured from the scheduled start times.
        scheduledFuture = mExec.scheduleAtFixedRate(task, 0L, 2L, TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        // Cancelling with interrupt stops polling, and the shutdown ends the executor's thread.
        // After unregistering, events that arrive while paused are not handled here.
        scheduledFuture.cancel(true);
        mExec.shutdownNow();
        BusProvider.get().unregister(this);
        super.onPause();
    }

    @AfterViews
    void initViews() {
        // Gives the adapter a reference back to this fragment.
        mAdapter.current = this;
        ChatHeaderView chatHeaderView = ChatHeaderView_.build(getActivity());
        chatHeaderView.bindData(new Date(), mUserId, mFriendId, mConvoType, mFriendName,
                mFriendSex, mFriendImageUrl);

        mList.setOnItemLongClickListener(oilc);
        // The header is added before the adapter is set, which puts it at list position 0 as the
        // long-click listener expects.
        mList.addHeaderView(chatHeaderView);
        mList.setAdapter(mAdapter);
        mList.setAreHeadersSticky(false);
    }

    @Subscribe
    @UiThread
    public void onReceiveMessageThread(MessageThread messageThread) {
        // Non-empty threads stick to the bottom so the latest message is in view; an empty thread
        // stays top-aligned.
        mList.getWrappedList().setStackFromBottom(ListUtils.isNotEmpty(messageThread.messages));
        mList.setEmptyView(null);
        mLoadingView.setVisibility(View.GONE);
        MessageThread fragmentMessageThread = mAdapter.getMessageThread();
        // Replace only when nothing is loaded or the server has strictly more messages: with 5
        // shown, a thread of 5 is ignored and a thread of 6 replaces it.
        if (fragmentMessageThread == null || fragmentMessageThread.messages.size() < messageThread.messages.size()) {
            mAdapter.setMessageThread(messageThread);
            // Clears the notification posted with id 1, since the new messages are now on screen.
            mNotificationManager.cancel(1);
        }
    }

    @Click(R.id.btn_send)
    void sendMessage() {
        // Empty input is ignored; text made only of spaces is still sent.
        if (mMessage.getText().length() == 0) {
            return;
        }
        //setting corresponding app data when message is sent once
        if (!mAppData.hasSentMessage().get()) {
            mAppData.hasSentMessage().put(true);
        }

        String messageText = mMessage.getText().toString();
        // The server request goes out first; then a local copy is built with the current time and
        // the signed-in user's name, picture and id as sender.
        mApiV3.sendMessage(mConvoType, mConversationId, messageText);
        Message newMessage = new Message();
        newMessage.text = messageText;
        newMessage.timestamp = new Date();
        User user = mApiV3.getUser();
        Sender sender = new Sender();
        sender.name = user.name;
        sender.profilePicUrl = user.profilePicUrl;
        sender.fbId = mApiV3.getUserId();
        newMessage.sender = sender;

        // Before the first thread arrives the adapter holds none, so the sent message is not shown
        // locally and appears only once the server's thread is loaded.
        MessageThread messageThread = mAdapter.getMessageThread();
        if (messageThread != null) {
            messageThread.messages.add(newMessage);
            mAdapter.setMessageThread(messageThread);
        }
        mMessage.setText("");
        // Forced to the bottom so the just-sent message is in view even if the thread was empty
        // before.
        mList.getWrappedList().setStackFromBottom(true);
        scrollBottom();
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "message_sent");
    }

    /**
     * A single request outside the polling schedule; it also clears notification 1.
     */
    public void refresh() {
        mApiV3.requestMessageThread(mConversationId, mConvoType);
        mNotificationManager.cancel(1);
    }

    /**
     * Both values must match; the arguments must be non-null because equals is called on them.
     */
    public boolean isSameConversation(String convoType, String conversationId) {
        return convoType.equals(mConvoType) && conversationId.equals(mConversationId);
    }

    /**
     * Posting defers the jump until the list has processed the adapter change; with no items
     * lastPosition is -1 and nothing is selected.
     */
    private void scrollBottom() {
        try {
            mList.post(() -> {
                int lastPosition = mAdapter.getCount() - 1;
                if (lastPosition >= 0) {
                    mList.setSelection(lastPosition);
                }
            });
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Public entry point for other components to open the friend's profile from this chat.
     */
    public void showFromOutside() {
        showFriendProfile();
    }

    private void showFriendProfile() {
        // The profile fragment gets the same friend name, id and image URL that this chat was
        // built with.
        FriendProfileFragment friendProfileFragment =
                FriendProfileFragment_.builder().mFriendName(mFriendName).mFriendId(mFriendId).mFriendImageUrl(mFriendImageUrl).build();

        // The host is cast to ActivityDailyPick, so this throws ClassCastException under any other
        // activity.
        ChangeFragmentEvent event = new ChangeFragmentEvent(friendProfileFragment, true,
                FriendProfileFragment.class.getSimpleName());
        ((ActivityDailyPick) getActivity()).onChangeFragmentEvent(event);
    }
}
