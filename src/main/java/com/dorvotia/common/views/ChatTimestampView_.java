/*
 * Extends ChatTimestampView by inflating the vw_chat_timestamp layout into itself and binding its
 * time and date text views into the parent's fields. It follows the same order as the chat item
 * view: the constructor registers this view with its own notifier, and onFinishInflate inflates
 * the layout once and notifies, which triggers onViewChanged. There is no click handling or
 * service lookup here.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dorvotia.common.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatTimestampView_
    extends ChatTimestampView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation so later onFinishInflate calls only reach the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatTimestampView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate directly because creating the view in code skips the framework's XML
     * inflation callback.
     */
    public static ChatTimestampView build(Context context, AttributeSet attrs) {
        ChatTimestampView_ instance = new ChatTimestampView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vw_chat_timestamp, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored so other views set up at the same time keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Either field stays null if its id is missing from the inflated layout.
     */
    public void onViewChanged(HasViews hasViews) {
        mTime = ((TextView) hasViews.internalFindViewById(R.id.txt_time));
        mDate = ((TextView) hasViews.internalFindViewById(R.id.txt_date));
    }

}
