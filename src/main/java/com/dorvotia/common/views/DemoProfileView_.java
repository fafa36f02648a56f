/*
 * Subclass of DemoProfileView that inflates vw_demo_profile into itself and binds the profile
 * image. The constructor registers this view with its own notifier while that notifier is made
 * current. onFinishInflate inflates once and fires the notifier, whose onViewChanged finds
 * img_profile and calls intializeViews, and then runs the parent's onFinishInflate. build is for
 * creating the view in code, where no layout inflater calls onFinishInflate.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorvotia.common.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DemoProfileView_ extends DemoProfileView implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated and bound a second time if onFinishInflate is called
     * again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DemoProfileView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DemoProfileView build(Context context, AttributeSet attrs) {
        DemoProfileView_ instance = new DemoProfileView_(context, attrs);
        // Called by hand, since nothing else would inflate the children of a view created in code.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vw_demo_profile, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Puts the previous notifier back, so later registrations do not reach this view's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mProfileImage = (DemoProfileImageView) hasViews.internalFindViewById(R.id.img_profile);
        intializeViews();
    }

}
