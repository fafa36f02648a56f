/*
 * Subclass of NewChatView that inflates R.layout.vw_chat_new into itself and fills the injected
 * fields. Each constructor registers the instance with its own OnViewChangedNotifier.
 * onFinishInflate inflates the layout once and then notifies, which runs onViewChanged.
 * onViewChanged looks up the four views and calls initViews. The static build methods construct an
 * instance and call onFinishInflate directly, so a view created from code gets its children the
 * same way as one inflated from XML.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotia.common.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewChatView_ extends NewChatView
    implements HasViews, OnViewChangedListener
{

    /**
     * This flag ensures the layout is added only once, whether onFinishInflate is reached through
     * build or through the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewChatView_(Context context) {
        super(context);
        init_();
    }

    public NewChatView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NewChatView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static NewChatView build(Context context) {
        NewChatView_ instance = new NewChatView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vw_chat_new, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance's notifier is installed as current just long enough for the static register
        // call to attach this listener to it. The previous notifier is then restored so other
        // views are left alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A caller that expects the wrong view class gets a
        // ClassCastException at its own assignment.
        return ((T)(findViewById(id)));
    }

    public static NewChatView build(Context context, AttributeSet attrs) {
        NewChatView_ instance = new NewChatView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NewChatView build(Context context, AttributeSet attrs, int defStyle) {
        NewChatView_ instance = new NewChatView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four fields are assigned before initViews runs, so initViews can rely on them being
        // set.
        mAnimationContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.cnt_anim));
        mUserImage = ((ImageView) hasViews.internalFindViewById(R.id.img_user));
        mFriendImage = ((ImageView) hasViews.internalFindViewById(R.id.img_friend));
        mBangWith = ((TextView) hasViews.internalFindViewById(R.id.txt_bang_with));
        initViews();
    }

}
