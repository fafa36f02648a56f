/*
 * Subclass of NoMoreDailyPicksView that adds R.layout.dlg_daily_picks_notification to itself and
 * assigns the three text fields. The constructors register the instance with a private
 * OnViewChangedNotifier. onFinishInflate inflates the layout a single time and fires that
 * notifier, which calls onViewChanged to look the views up. The build factories construct an
 * instance and call onFinishInflate themselves, so views made in code end up with the same
 * children.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorvotia.common.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoMoreDailyPicksView_
    extends NoMoreDailyPicksView
    implements HasViews, OnViewChangedListener
{

    /**
     * This flag stops a second inflation if onFinishInflate runs again, for example through build
     * and then the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NoMoreDailyPicksView_(Context context) {
        super(context);
        init_();
    }

    public NoMoreDailyPicksView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NoMoreDailyPicksView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static NoMoreDailyPicksView build(Context context) {
        NoMoreDailyPicksView_ instance = new NoMoreDailyPicksView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.dlg_daily_picks_notification, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in, the listener is registered against it, and the
        // earlier notifier is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        // The result is cast to whatever type the caller assigns it to, without a check.
        return ((T)(findViewById(id)));
    }

    public static NoMoreDailyPicksView build(Context context, AttributeSet attrs) {
        NoMoreDailyPicksView_ instance = new NoMoreDailyPicksView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NoMoreDailyPicksView build(Context context, AttributeSet attrs, int defStyle) {
        NoMoreDailyPicksView_ instance = new NoMoreDailyPicksView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only field assignment happens here. The parent class has no after-views hook to call.
        mTitleView = ((FontTextView) hasViews.internalFindViewById(R.id.dailyPicksNotificationTitle2));
        mSubTitleView = ((FontTextView) hasViews.internalFindViewById(R.id.dailyPicksNotificationEnabledText));
        mButton = ((FontButton) hasViews.internalFindViewById(R.id.btn_read_article));
    }

}
