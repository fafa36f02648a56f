/*
 * Extends ChatItemView by inflating the vw_chat_item layout into itself and binding its child
 * views into the parent's fields. The constructor calls init_, which registers this view with its
 * own notifier and fetches the API service. onFinishInflate, called by the framework or by build,
 * then inflates the layout and fires that notifier, so onViewChanged runs only once the child
 * views exist.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotia.common.api.BwfApiV3Service_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatItemView_
    extends ChatItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when onFinishInflate is reached more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Used for creation from code rather than XML, so it calls onFinishInflate itself to inflate
     * and bind.
     */
    public static ChatItemView build(Context context, AttributeSet attrs) {
        ChatItemView_ instance = new ChatItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.dorvotia.common.R.layout.vw_chat_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration attaches here, then restores the
        // previous one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApi = BwfApiV3Service_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public void onViewChanged(HasViews hasViews) {
        mChatContainer = ((LinearLayout) hasViews.internalFindViewById(com.dorvotia.common.R.id.cnt_chat));
        mMessage = ((TextView) hasViews.internalFindViewById(com.dorvotia.common.R.id.txt_message));
        mImage = ((ImageView) hasViews.internalFindViewById(com.dorvotia.common.R.id.img));
        // findViewById returns null if the layout lacks the img id, so no click handler is set
        // then.
        if (mImage!= null) {
            mImage.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    ChatItemView_.this.imageClicked();
                }

            }
            );
        }
        // Called last so initViews sees every bound field.
        initViews();
    }

}
