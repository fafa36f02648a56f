/*
 * Subclass of ErrorPopupView that fills itself with act_error the first time onFinishInflate runs.
 * It then binds the title, subtitle and try-again views through onViewChanged. Clicks on the
 * try-again button call tryAgain, and clicks on a content view, if the layout has one, call
 * dismissError. hidePopupWithDelay is redirected so the parent's version runs on the UI thread
 * three seconds after each call.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.common.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflated from XML (act_intro), so only the (Context, AttributeSet) constructor is needed.
 */
public final class ErrorPopupView_ extends ErrorPopupView implements HasViews, OnViewChangedListener {

    /**
     * Set before inflating, so a second onFinishInflate skips inflating and binding and only runs
     * the parent's method.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ErrorPopupView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.act_error, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitle = (TextView) hasViews.internalFindViewById(R.id.txt_title);
        mSubtitle = (TextView) hasViews.internalFindViewById(R.id.txt_subtitle);
        tryAgain = (ImageView) hasViews.internalFindViewById(R.id.btn_try_again);
        // Null when act_error has no btn_try_again; in that case no listener is attached.
        if (tryAgain != null) {
            tryAgain.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ErrorPopupView_.this.tryAgain();
                }
            });
        }
        // Wired only if act_error holds a view with this id.
        View content = hasViews.internalFindViewById(android.R.id.content);
        if (content != null) {
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ErrorPopupView_.this.dismissError();
                }
            });
        }
    }

    @Override
    public void hidePopupWithDelay() {
        // Every call schedules a separate run under the id "hide-error-popup", so three calls hide
        // the popup three times.
        UiThreadExecutor.runTask("hide-error-popup", new Runnable() {
            @Override
            public void run() {
                ErrorPopupView_.super.hidePopupWithDelay();
            }
        }, 3000L);
    }

}
