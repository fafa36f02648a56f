/*
 * Shows a daily-picks message: a title, a subtitle and a button label, all taken from a DpMessage.
 * The views are bound by id from the layout, so bindData must be called after binding has
 * happened.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.dorvotia.common.R;
import com.dorvotia.common.model.DpMessage;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.dlg_daily_picks_notification)
public class NoMoreDailyPicksView extends FrameLayout {
    private static final String TAG = "NoMoreDailyPicksView";

    @ViewById(R.id.btn_read_article)
    FontButton mButton;

    @ViewById(R.id.dailyPicksNotificationEnabledText)
    FontTextView mSubTitleView;

    @ViewById(R.id.dailyPicksNotificationTitle2)
    FontTextView mTitleView;

    Context mContext;

    public NoMoreDailyPicksView(Context context)
    {
        // The shorter constructors chain to the three-argument one with null attributes and a
        // default style of 0.
        this(context, null);
    }

    public NoMoreDailyPicksView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NoMoreDailyPicksView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void bindData(DpMessage msg)
    {
        // A null message leaves the three views unchanged. Otherwise their texts are replaced and
        // the message is logged as JSON at debug level.
        if(msg != null) {
            mTitleView.setText(msg.title);
            mSubTitleView.setText(msg.subtitle);
            mButton.setText(msg.button_title);

            Log.d(TAG, "DpMessage: " + msg.toJSON().toString());
        }
    }


}
