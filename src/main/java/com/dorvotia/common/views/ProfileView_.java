/*
 * Generated subclass that wires ProfileView: construction creates mGlobalData and registers for
 * view changes, and the first onFinishInflate inflates vw_profile into this view, assigns the view
 * fields and then calls intializeViews.
 */
package com.dorvotia.common.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.common.prefs.GlobalData_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileView_ extends ProfileView implements HasViews, OnViewChangedListener {

    /**
     * Ensures the layout is inflated only once, even if onFinishInflate is called again after
     * build.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creating the view in code: since no XML inflation happens, onFinishInflate is called by
     * hand to inflate and inject.
     */
    public static ProfileView build(Activity context, AttributeSet attrs) {
        ProfileView_ instance = new ProfileView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vw_profile, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier while registering so that the listener attaches to it,
        // then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        mGlobalData = new GlobalData_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs after inflation and assigns each view field before intializeViews uses them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mProfileImageContainer = (FrameLayout) hasViews.internalFindViewById(R.id.cnt_profile_image);
        mBadge = (TextView) hasViews.internalFindViewById(R.id.txt_badge);
        mProfileImage = (ProfileImageView) hasViews.internalFindViewById(com.dorvotia.common.R.id.img_profile);
        mTextFriends = (TextView) hasViews.internalFindViewById(R.id.txt_friends);
        mTextName = (TextView) hasViews.internalFindViewById(R.id.txt_name);
        iv_crush = (ImageView) hasViews.internalFindViewById(R.id.iv_crush);
        intializeViews();
    }

}
