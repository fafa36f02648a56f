/*
 * Feeds the messages of one held thread to a sticky-header list, one row view per message, with a
 * timestamp header above each group of messages. Count and item lookups read the thread's message
 * list, and setMessageThread swaps the thread and tells the list to redraw. Each message's header
 * id is its time cut down to the minute, so messages sent in the same minute get equal ids.
 */
package com.dorvotia.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.fragment.ChatFragment;
import com.dorvotia.common.model.Message;
import com.dorvotia.common.model.MessageThread;
import com.dorvotia.common.views.ChatItemView;
import com.dorvotia.common.views.ChatItemView_;
import com.dorvotia.common.views.ChatTimestampView;
import com.dorvotia.common.views.ChatTimestampView_;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.androidannotations.annotations.EBean;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapts the messages of a chat thread.
 */

@EBean
public class ChatAdapter extends BindableAdapter<Message> implements StickyListHeadersAdapter {

    private final static String TAG = "ChatAdapter";

    MessageThread mThread;
    static public ChatFragment current = null;

    public ChatAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // With no thread or no message list the count is zero, so getItem returns null for every
        // position.
        if (mThread == null || mThread.messages == null)
            return 0;

        //Will return you the total messages in this message thread
        return mThread.messages.size();
    }

    /**
     * Positions outside 0 to count minus one give null instead of throwing, and both header
     * methods check for that null.
     */
    @Override
    public Message getItem(int position) {
        //Will return you the specific message in this message thread
        return position < getCount() && position >= 0 ? mThread.messages.get(position) : null;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        //Creates a new chat item view
        return ChatItemView_.build(getContext(), null);
    }

    @Override
    public void bindView(Message item, int position, View view) {
        ((ChatItemView) view).bindData(item);
    }

    //To set message thread
    public void setMessageThread(MessageThread thread) {
        this.mThread = thread;
        // Without this notification the list keeps showing rows and counts from the previous
        // thread.
        this.notifyDataSetChanged();
    }
    //Return message thread
    public MessageThread getMessageThread() {
        return mThread;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        //Get header view
        ChatTimestampView chatTimestampView;
        // A recycled view is reused only if it is already a timestamp view; instanceof is false
        // for null.
        if (convertView != null && convertView instanceof ChatTimestampView) {
            chatTimestampView = (ChatTimestampView) convertView;
        } else {
            chatTimestampView = ChatTimestampView_.build(getContext(), null);
        }

        Message message = getItem(position);
        if (message != null) {
            chatTimestampView.bindData(message.timestamp);
        }

        return chatTimestampView;
    }

    @Override
    public long getHeaderId(int position) {
        Message message = getItem(position);
        if (message == null) {
            Crashlytics.logException(new RuntimeException(TAG + " got null message at position: " + position));
            // A missing message is logged and gets the header id -1.
            return -1;
        }

        // For example, 10:15:42.350 and 10:15:07.000 both become 10:15:00.000, so they return the
        // same millis and share one header.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(message.timestamp);

        //Show timestamp per minute
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    @Override
    public long getItemId(int position) {
        // Row ids follow the position, not the message they show.
        return position;
    }
}
