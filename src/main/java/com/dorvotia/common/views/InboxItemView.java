/*
 * Row view for one conversation in an inbox list. After its views are bound, the profile image is
 * made square at the mini profile size. bindData then fills the name, the last-message preview and
 * the unread badge from a Conversation.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.common.model.Conversation;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.utils.StringUtils;
import com.dorvotia.common.utils.ViewUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.vw_inbox_item)
public class InboxItemView extends FrameLayout {

    @ViewById(R.id.txt_last_message)
    TextView mLastMessage;
    @ViewById(R.id.txt_name)
    TextView mName;
    @ViewById(R.id.img_profile)
    ImageView mImage;
    @ViewById(R.id.txt_unread_count)
    TextView mUnreadCount;


    public InboxItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @AfterViews
    public void initViews() {
        ViewUtils.setSquareViewDimens(mImage, SizeUtils.MINI_PROFILE_IMAGE_SIZE);
    }

    public void bindData(Conversation conversation) {

        mName.setText(conversation.sender.name);

        // A blank last message is replaced by the "no messages yet" text in gray, while a real
        // message is shown in black. Both branches set the colour, so a view that is bound again
        // always shows the right one.
        if (StringUtils.isNotBlank(conversation.lastMessage)) {
            mLastMessage.setTextColor(getResources().getColor(R.color.black));
            mLastMessage.setText(conversation.lastMessage);
        } else {
            mLastMessage.setText(getContext().getString(R.string.no_messages_yet));
            mLastMessage.setTextColor(getResources().getColor(R.color.gray_50));

        }

        // The badge shows only when getUnreadCount is above zero; for example, 3 shows it and 0
        // hides it.
        mUnreadCount.setVisibility(conversation.getUnreadCount() > 0 ? VISIBLE : GONE);
        mUnreadCount.setText(conversation.unreadCount);

    }
}
