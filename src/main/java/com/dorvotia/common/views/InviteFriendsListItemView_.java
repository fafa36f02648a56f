/*
 * Subclass that inflates vw_invite_friends_list_item into the tile the first time onFinishInflate
 * runs, then assigns the check, overlay, image and name fields by id through onViewChanged. init_
 * registers this view as a listener on its own notifier, and notifyViewChanged calls it back after
 * inflation. The build factories call onFinishInflate themselves, so the views they return already
 * have their fields set when bindData is used.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.common.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InviteFriendsListItemView_ extends InviteFriendsListItemView implements HasViews, OnViewChangedListener {

    /**
     * Ensures inflation and field binding happen only once, even if both build and the framework
     * call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InviteFriendsListItemView_(Context context) {
        super(context);
        init_();
    }

    public InviteFriendsListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public InviteFriendsListItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static InviteFriendsListItemView build(Context context) {
        InviteFriendsListItemView_ view_ = new InviteFriendsListItemView_(context);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vw_invite_friends_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current. The temporary swap
        // therefore makes this view a listener of its own notifier only, and the previous notifier
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static InviteFriendsListItemView build(Context context, AttributeSet attrs) {
        InviteFriendsListItemView_ view_ = new InviteFriendsListItemView_(context, attrs);
        view_.onFinishInflate();
        return view_;
    }

    public static InviteFriendsListItemView build(Context context, AttributeSet attrs, int defStyle) {
        InviteFriendsListItemView_ view_ = new InviteFriendsListItemView_(context, attrs, defStyle);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned here rather than in the constructor because the child views exist
        // only after the inflate call in onFinishInflate.
        mCheckImage = (ImageView) hasViews.internalFindViewById(R.id.check);
        mOverlay = (View) hasViews.internalFindViewById(R.id.overlay);
        mFriendImage = (ImageView) hasViews.internalFindViewById(R.id.img);
        mName = (TextView) hasViews.internalFindViewById(R.id.txt_name);
    }

}
