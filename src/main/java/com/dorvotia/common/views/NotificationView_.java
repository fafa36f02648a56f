/*
 * Inflates the vw_match_notification layout into a NotificationView, binds its image, title,
 * message and timestamp views to the parent's fields, then calls initViews. Each constructor
 * registers the instance as listener on its own notifier through init_. Later, onFinishInflate
 * inflates the layout, and the notifier calls back onViewChanged. The build factories construct an
 * instance and call onFinishInflate at once, so views made in code get the same setup as views
 * inflated from XML.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationView_ extends NotificationView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so a second call does not inflate the layout again.
     */
    private boolean alreadyInflated_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NotificationView_(Context context)
    {
        super(context);
        alreadyInflated_ = false;
        init_();
    }

    public NotificationView_(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        alreadyInflated_ = false;
        init_();
    }

    public NotificationView_(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        alreadyInflated_ = false;
        init_();
    }

    /**
     * A view created with new gets no onFinishInflate from a LayoutInflater, so the factory calls
     * it to inflate and bind the children.
     */
    public static NotificationView build(Context context)
    {
        NotificationView_ instance = new NotificationView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate()
    {
        if (!alreadyInflated_)
        {
            alreadyInflated_ = true;
            inflate(getContext(), com.dorvotia.common.R.layout.vw_match_notification, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass callback runs on every call, including repeats that skip inflation.
        super.onFinishInflate();
    }

    private void init_()
    {
        // Registration goes to whichever notifier is current, so this swaps in the instance's own
        // notifier and then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    public static NotificationView build(Context context, AttributeSet attrs)
    {
        NotificationView_ instance = new NotificationView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NotificationView build(Context context, AttributeSet attrs, int defStyle)
    {
        NotificationView_ instance = new NotificationView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The casts assume each id maps to that widget type in the layout; an id the layout lacks
     * gives a null field. initViews runs only after all four fields are set.
     */
    public void onViewChanged(HasViews hasViews)
    {
        mImage = (ImageView)hasViews.internalFindViewById(com.dorvotia.common.R.id.img);
        mTitle = (TextView)hasViews.internalFindViewById(com.dorvotia.common.R.id.txt_title);
        mMessage = (TextView)hasViews.internalFindViewById(com.dorvotia.common.R.id.txt_message);
        mTimestamp = (TextView)hasViews.internalFindViewById(com.dorvotia.common.R.id.txt_timestamp);
        initViews();
    }
}
