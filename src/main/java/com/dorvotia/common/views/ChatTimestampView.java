/*
 * Shows the date and time of a chat entry in two text views, using shared static formats. The
 * views are bound by AndroidAnnotations from vw_chat_timestamp before bindData can be used.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvotia.common.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.vw_chat_timestamp)
public class ChatTimestampView extends FrameLayout {

    @ViewById(R.id.txt_date) TextView mDate;
    @ViewById(R.id.txt_time) TextView mTime;

    /**
     * Both formats use the default locale. "h" gives hours 1–12, so 12:30 PM shows as "12:30 PM".
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("M/d/yyyy");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a");

    public ChatTimestampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Formats the same instant twice: the date pattern prints month and day without leading zeros,
     * and the time pattern prints the hour without one.
     */
    public void bindData(Date date) {
        mDate.setText(DATE_FORMAT.format(date));
        mTime.setText(TIME_FORMAT.format(date));
    }

}
