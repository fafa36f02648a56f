/*
 * Subclass of ImageLoadingView that inflates vw_loading_image_view into itself the first time
 * onFinishInflate runs, then notifies its own OnViewChangedNotifier. The static build methods
 * construct the view and call onFinishInflate directly, so the view can be created outside an XML
 * layout. The alreadyInflated_ flag stops a later framework call from inflating the layout a
 * second time.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorvotia.common.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageLoadingView_ extends ImageLoadingView
        implements HasViews {

    /**
     * Ensures the layout is added at most once, whether onFinishInflate is called by build or by
     * the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ImageLoadingView_(Context context) {
        super(context);
        init_();
    }

    public ImageLoadingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ImageLoadingView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ImageLoadingView build(Context context, AttributeSet attrs, int defStyle) {
        ImageLoadingView_ view_ = new ImageLoadingView_(context, attrs, defStyle);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vw_loading_image_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this view's notifier in and straight back out. No listener is registered between
        // the two calls, so nothing is attached to the notifier here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a mismatch between id and type
        // only fails where the result is used.
        return (T) findViewById(id);
    }

    public static ImageLoadingView build(Context context, AttributeSet attrs) {
        ImageLoadingView_ view_ = new ImageLoadingView_(context, attrs);
        view_.onFinishInflate();
        return view_;
    }

    public static ImageLoadingView build(Context context) {
        ImageLoadingView_ view_ = new ImageLoadingView_(context);
        view_.onFinishInflate();
        return view_;
    }

}
