/*
 * Binds the inbox row's child views to the fields of InboxItemView and then hands over to its
 * initViews. The constructor registers this view with its own notifier. onFinishInflate is reached
 * either from layout inflation or from build; it inflates vw_inbox_item into this view once and
 * fires that notifier. The notifier calls back onViewChanged, which looks each child up by id.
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

public final class InboxItemView_ extends InboxItemView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InboxItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creating a row in code: only inflation from XML calls onFinishInflate, so build calls it
     * by hand.
     */
    public static InboxItemView build(Context context, AttributeSet attrs) {
        InboxItemView_ instance = new InboxItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second call from adding the children a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vw_inbox_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Making this view's notifier current sends the static registration to it. The previous
        // one is put back afterwards.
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
        // The casts assume these ids hold these view types in vw_inbox_item. A missing id leaves
        // its field null, and initViews then runs with it.
        mLastMessage = (TextView) hasViews.internalFindViewById(R.id.txt_last_message);
        mName = (TextView) hasViews.internalFindViewById(R.id.txt_name);
        mImage = (ImageView) hasViews.internalFindViewById(R.id.img_profile);
        mUnreadCount = (TextView) hasViews.internalFindViewById(R.id.txt_unread_count);
        initViews();
    }

}
