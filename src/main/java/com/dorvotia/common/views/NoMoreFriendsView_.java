/*
 * Subclass of NoMoreFriendsView that inflates R.layout.vw_no_more_friends into itself and wires
 * the start-again button. Each constructor registers the instance with its own notifier. The first
 * onFinishInflate inflates the layout and fires the notifier, and onViewChanged then attaches the
 * click handler. The build methods call onFinishInflate right after construction, so a view built
 * in code is ready to use.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorvotia.common.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoMoreFriendsView_
    extends NoMoreFriendsView
    implements HasViews, OnViewChangedListener
{

    /**
     * Because of this guard, inflating and attaching the click handler happen at most once per
     * instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NoMoreFriendsView_(Context context) {
        super(context);
        init_();
    }

    public NoMoreFriendsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NoMoreFriendsView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static NoMoreFriendsView build(Context context) {
        NoMoreFriendsView_ instance = new NoMoreFriendsView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vw_no_more_friends, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The registration goes to this instance's notifier, and the previous current notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        // The found view is returned cast to the caller's expected type, without a check.
        return ((T)(findViewById(id)));
    }

    public static NoMoreFriendsView build(Context context, AttributeSet attrs) {
        NoMoreFriendsView_ instance = new NoMoreFriendsView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NoMoreFriendsView build(Context context, AttributeSet attrs, int defStyle) {
        NoMoreFriendsView_ instance = new NoMoreFriendsView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no btn_start_again, no listener is attached and startAgain can never
        // run.
        View view = hasViews.internalFindViewById(R.id.btn_start_again);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoMoreFriendsView_.this.startAgain();
                }
            });
        }
    }

}
