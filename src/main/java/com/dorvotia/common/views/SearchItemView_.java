/*
 * Looks up the result row's picture, location icon, name and location text from vw_search_item and
 * then hands over to SearchItemView's initViews. The constructor registers this view with its
 * private notifier. onFinishInflate inflates the layout once and fires that notifier, which leads
 * to onViewChanged. The fields are therefore null until the first onFinishInflate, whether that
 * comes from XML inflation or from build.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.common.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchItemView_ extends SearchItemView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SearchItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A row made in code gets no onFinishInflate from the framework, so it is called here.
     */
    public static SearchItemView build(Context context, AttributeSet attrs) {
        SearchItemView_ instance = new SearchItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Later calls skip inflation and notification and only reach the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vw_search_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous current notifier is restored so that this registration does not leak into
        // views built afterwards.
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
        // Four ids are looked up in this view. Any not present stays null when initViews runs.
        mImage = (ImageView) hasViews.internalFindViewById(R.id.img);
        mLocationIcon = (ImageView) hasViews.internalFindViewById(R.id.img_location);
        mName = (TextView) hasViews.internalFindViewById(R.id.txt_name);
        mLocation = (TextView) hasViews.internalFindViewById(R.id.txt_location);
        initViews();
    }

}
