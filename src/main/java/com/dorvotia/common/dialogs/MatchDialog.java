/*
 * Shows a match screen with the user's and the friend's profile pictures drawn as circles. Two
 * seconds later it switches the host activity to the inbox, opens a chat with the friend, and
 * dismisses itself. The switch calls onChangeFragmentEvent on the host directly, so the host must
 * be ActivityDailyPick. If that moment comes after the state has been saved, a flag defers the
 * switch to the next onResume. The dialog is registered on the event bus only while it is resumed.
 */
package com.dorvotia.common.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.ChangeFragmentEvent;
import com.dorvotia.common.fragment.ChatFragment;
import com.dorvotia.common.fragment.ChatFragment_;
import com.dorvotia.common.fragment.InboxFragment;
import com.dorvotia.common.fragment.InboxFragment_;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.Match;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class MatchDialog extends DialogFragment {

    @Bean
    BwfApiV3Service mApi;

    @FragmentArg
    String mUserId;

    @FragmentArg
    Match mMatch;

    @FragmentArg
    Friend mFriend;

    @FragmentArg
    String mMatchId;

    @ViewById(R.id.img_user)
    ImageView mUserImageView;

    @ViewById(R.id.img_friend)
    ImageView mFriendImageView;

    /**
     * Both labels are filled in onActivityCreated, and startNext uses one of them as the chat's
     * conversation type.
     */
    private String mBangText;
    private String mHangText;
    /**
     * Set when startNext came after the state was saved; onResume runs it then.
     */
    private boolean mStartNextOnResume;

    /**
     * All four values travel as fragment arguments, so they survive recreation.
     */
    public static MatchDialog newInstance(String userId, Friend friend, Match match, String matchId) {
        return MatchDialog_.builder().mUserId(userId).mFriend(friend).mMatch(match).mMatchId(matchId).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_match, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBangText = getString(R.string.bang);
        mHangText = getString(R.string.hang);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Sets the window's animation style on the dialog window's attributes before the dialog is
        // shown.
        windowParams.windowAnimations = R.style.NewChatDialogAnimation;
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so bus events reach the
        // dialog only while it is resumed.
        BusProvider.get().register(this);
        if (mStartNextOnResume) {
            mStartNextOnResume = false;
            startNext();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.get().unregister(this);
    }

    @AfterViews
    void initViews() {
        // Requires mApi.getUser() to return a user. The picture loads asynchronously, and the
        // placeholder shows until it arrives.
        Glide.with(this)
            .load(mApi.getUser().profilePicUrl)
            .asBitmap()
            .centerCrop()
            .placeholder(R.drawable.ic_placeholder)
            .into(new BitmapImageViewTarget(mUserImageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    // Wraps the loaded bitmap so it is drawn as a circle instead of a square.
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    mUserImageView.setImageDrawable(circularBitmapDrawable);
                }
            });

        // Without a friend, only the user's picture loads, and startNext later changes nothing.
        if (mFriend != null) {
            Glide.with(this)
                .load(mFriend.profilePicUrl)
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.ic_placeholder)
                .into(new BitmapImageViewTarget(mFriendImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mFriendImageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
        }

        // start next fragment via ui thread after 2000ms
        Handler handler = new Handler();
        // The Handler posts to the thread that ran initViews. It is not cancelled, so startNext
        // can still run after the dialog is gone, or while the app is in the background, when it
        // waits for onResume.
        handler.postDelayed(this::startNext, 2000);
    }

    @UiThread
    void startNext() {
        // No fragment change may be made after the state is saved, so the run waits for onResume.
        if (isStateSaved()) {
            // The flag is read and cleared in onResume, which then calls startNext again.
            mStartNextOnResume = true;
            return;
        }
        // If there is no friend or no attached activity, nothing happens and the dialog is not
        // dismissed here.
        if (mFriend != null && getActivity() != null) {
            // going back to the inbox
            InboxFragment frag = InboxFragment_.builder()
                        .build();
            // The inbox event is sent first and the chat event second, both through the host
            // activity.
            ChangeFragmentEvent event = new ChangeFragmentEvent(frag, false,
                                InboxFragment.class.getSimpleName());
            ((ActivityDailyPick)getActivity()).onChangeFragmentEvent(event);

            // user messaging the friend
            ChatFragment chat = ChatFragment_.builder()
                                .mFriendId(mFriend.fbId)
                                .mFriendName(mFriend.name)
                                .mFriendSex(mFriend.sex)
                                .mUserId(mUserId)
                                .mConvoType((mMatch == Match.HANG)? mHangText : mBangText)
                                .mConversationId(mMatchId)
                                .mFriendImageUrl(mFriend.profilePicUrl)
                                .mIsNewChat(true)
                                .build();
            // The chat gets the hang text when mMatch is Match.HANG, and the bang text for any
            // other value, null included. It is marked as a new chat.
            event = new ChangeFragmentEvent(chat, true, ChatFragment.class.getSimpleName());
            ((ActivityDailyPick)getActivity()).onChangeFragmentEvent(event);
            // Dismisses only after both fragment changes have been sent.
            this.dismiss();
        }
    }
}
