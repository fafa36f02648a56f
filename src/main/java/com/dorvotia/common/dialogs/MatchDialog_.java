/*
 * Adds argument injection, view binding and UI-thread dispatch to MatchDialog. builder() stores
 * the user id, match, friend and match id in the fragment's arguments. init_, run from onCreate
 * before the parent's onCreate, registers the view listener, copies those arguments into fields
 * and fetches mApi. Once the view exists, onViewChanged binds the user and friend images and calls
 * initViews. The view comes only from the parent's onCreateView, and startNext runs the parent's
 * version on the UI thread.
 */
package com.dorvotia.common.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.Match;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the API service and the match arguments, binds both pictures, and runs startNext on the
 * UI thread.
 */
public final class MatchDialog_
    extends MatchDialog
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    public static final String M_USER_ID_ARG = "mUserId";
    public static final String M_MATCH_ARG = "mMatch";
    public static final String M_FRIEND_ARG = "mFriend";
    public static final String M_MATCH_ID_ARG = "mMatchId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ attach to this fragment's notifier. The earlier
        // notifier is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a live view every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated here. If the parent returns null, contentView_ stays null and
        // onViewChanged binds null to both images.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the image fields keeps them from referring to a destroyed view. They are
        // reassigned on the next onViewChanged.
        mUserImageView = null;
        mFriendImageView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fields from the arguments and mApi are set before the parent's onCreate runs, so they
        // are already in place during it.
        injectFragmentArguments_();
        this.mApi = BwfApiV3Service_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MatchDialog_.FragmentBuilder_ builder() {
        return new MatchDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mUserImageView = ((ImageView) hasViews.internalFindViewById(R.id.img_user));
        this.mFriendImageView = ((ImageView) hasViews.internalFindViewById(R.id.img_friend));
        // Runs after both images are assigned, so initViews sees the views of the current
        // hierarchy.
        initViews();
    }

    /**
     * Only keys present in the arguments overwrite a field; absent keys or a null bundle leave
     * fields unchanged. The builder setters and this method share the same key constants, which
     * keeps the two sides matched.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(M_USER_ID_ARG)) {
                this.mUserId = args_.getString(M_USER_ID_ARG);
            }
            if (args_.containsKey(M_MATCH_ARG)) {
                // A value under M_MATCH_ARG that is not a Match makes this cast throw
                // ClassCastException, while a stored null simply stays null.
                this.mMatch = ((Match) args_.getSerializable(M_MATCH_ARG));
            }
            if (args_.containsKey(M_FRIEND_ARG)) {
                this.mFriend = ((Friend) args_.getSerializable(M_FRIEND_ARG));
            }
            if (args_.containsKey(M_MATCH_ID_ARG)) {
                this.mMatchId = args_.getString(M_MATCH_ID_ARG);
            }
        }
    }

    @Override
    void startNext() {
        // A delay of 0 ms means the parent's startNext runs on the UI thread without waiting,
        // whichever thread called this.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MatchDialog_.super.startNext();
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MatchDialog_.FragmentBuilder_, MatchDialog>
    {

        @Override
        public MatchDialog build() {
            MatchDialog_ fragment_ = new MatchDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MatchDialog_.FragmentBuilder_ mUserId(String mUserId) {
            args.putString(M_USER_ID_ARG, mUserId);
            return this;
        }

        public MatchDialog_.FragmentBuilder_ mMatch(Match mMatch) {
            // Match goes into the bundle through putSerializable, so it must be Serializable, and
            // it is read back with getSerializable and a cast.
            args.putSerializable(M_MATCH_ARG, mMatch);
            return this;
        }

        public MatchDialog_.FragmentBuilder_ mFriend(Friend mFriend) {
            args.putSerializable(M_FRIEND_ARG, mFriend);
            return this;
        }

        public MatchDialog_.FragmentBuilder_ mMatchId(String mMatchId) {
            args.putString(M_MATCH_ID_ARG, mMatchId);
            return this;
        }

    }

}
