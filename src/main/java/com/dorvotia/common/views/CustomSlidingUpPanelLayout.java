package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the card deck screen (frg_friend_list, sliding_layout).
 */
public class CustomSlidingUpPanelLayout extends FrameLayout {

    public CustomSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
