/*
 * Subclass that inflates vw_more_friends_button into the view the first time onFinishInflate runs,
 * assigns mImage and mName by id, then runs initViews. init_ sets mApp from
 * ApplicationMain_.getInstance() and registers this view on its own notifier, then restores the
 * previous notifier. build creates and inflates the view for use outside an XML layout.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.flavor.app.ApplicationMain_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MoreFriendsButtonView_ extends MoreFriendsButtonView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps inflation to a single pass, even when both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MoreFriendsButtonView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MoreFriendsButtonView build(Context context, AttributeSet attrs) {
        MoreFriendsButtonView_ view_ = new MoreFriendsButtonView_(context, attrs);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vw_more_friends_button, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = ApplicationMain_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImage = (ImageView) hasViews.internalFindViewById(R.id.img);
        mName = (TextView) hasViews.internalFindViewById(R.id.txt_name);
        // initViews must run after mImage is assigned on the line above; calling it earlier would
        // pass a null view to ViewUtils.
        initViews();
    }

}
