/*
 * Completes ChatHeaderView with AndroidAnnotations wiring. Every constructor runs init_, which
 * registers this view for view-change callbacks and fetches the BwfApiV3Service bean into mApi.
 * The first onFinishInflate inflates vw_chat_header into this view and notifies the listener, so
 * onViewChanged fills the view fields. The static build methods construct an instance and call
 * onFinishInflate at once, which a view created in code needs; alreadyInflated_ stops a later call
 * from inflating a second time.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatHeaderView_ extends ChatHeaderView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the layout is inflated into this view at most once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public ChatHeaderView_(Context context) {
        super(context);
        init_();
    }

    public ChatHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChatHeaderView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ChatHeaderView build(Context context) {
        ChatHeaderView_ instance = new ChatHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and field binding happen before super.onFinishInflate, so the view fields are
        // already set when the parent method runs.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vw_chat_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this instance's notifier current only while registering this view as its listener and
     * looking up the bean. It then restores the previous notifier, so views being built elsewhere
     * keep their own.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApi = BwfApiV3Service_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The type is fixed by the caller's cast in onViewChanged, so a mismatched view type fails
        // there with ClassCastException.
        return (T) findViewById(id);
    }

    public static ChatHeaderView build(Context context, AttributeSet attrs) {
        ChatHeaderView_ instance = new ChatHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ChatHeaderView build(Context context, AttributeSet attrs, int defStyle) {
        ChatHeaderView_ instance = new ChatHeaderView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Until this runs, all four fields are null, so bindData on the parent class must not be
     * called earlier.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mTimestamp = (ChatTimestampView) hasViews.internalFindViewById(R.id.timestamp);
        mUserImage = (ImageView) hasViews.internalFindViewById(R.id.img_user);
        mFriendImage = (ImageView) hasViews.internalFindViewById(R.id.img_friend);
        mYouCanText = (TextView) hasViews.internalFindViewById(R.id.txt_you_can);
    }
}
