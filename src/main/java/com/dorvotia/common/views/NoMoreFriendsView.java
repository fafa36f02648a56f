/*
 * Shows an end-of-list screen with one button. Each tap on the button posts a new
 * ClearHistoryAndStartAgainEvent to the shared bus, and the bus subscribers decide what follows.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorvotia.common.R;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.ClearHistoryAndStartAgainEvent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.vw_no_more_friends)
public class NoMoreFriendsView extends FrameLayout
{



    public NoMoreFriendsView(Context context)
    {
        this(context, null);
    }

    public NoMoreFriendsView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NoMoreFriendsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * The subclass wires this to btn_start_again. Repeated taps post repeated events.
     */
    @Click(R.id.btn_start_again)
    void startAgain() {
        BusProvider.get().post(new ClearHistoryAndStartAgainEvent());
    }
}
