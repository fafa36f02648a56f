/*
 * Builds one chat message row. bindData decides whether the sender is the current user by
 * comparing the sender's fbId with mApi.getUserId(). It then reorders the picture and text inside
 * mChatContainer: image then white bubble for the user's own messages, text then gray bubble for
 * everyone else's. It also sets the message text and loads the sender's picture as a circle
 * through Glide. isMe keeps that decision, so a tap on the picture calls
 * ChatAdapter.current.showFromOutside() only for other people's messages. initViews sizes the
 * picture to SizeUtils.MINI_PROFILE_IMAGE_SIZE once the injected views are bound.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvotia.common.R;
import com.dorvotia.common.adapters.ChatAdapter;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.model.Message;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.utils.ViewUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.vw_chat_item)
public class ChatItemView extends FrameLayout {

    private Bitmap mPreset;

    /**
     * Boxed, so null means no message has been bound yet; imageClicked ignores taps in that state.
     */
    private Boolean isMe;

    @ViewById(R.id.img) ImageView mImage;
    @ViewById(R.id.cnt_chat) LinearLayout mChatContainer;
    @ViewById(R.id.txt_message) TextView mMessage;

    @Bean BwfApiV3Service mApi;

    private Context mContext;

    public ChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mPreset = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_placeholder);
    }

    @AfterViews
    void initViews() {
        ViewUtils.setSquareViewDimens(mImage, SizeUtils.MINI_PROFILE_IMAGE_SIZE);
    }

    public void bindData(Message message) {

        final String userId = getUserId();

        // Removing both children and adding them back in the needed order is what swaps their
        // places, and this happens on every bind.
        mChatContainer.removeAllViews();

        // A null sender fbId throws NullPointerException, while a null userId makes the test
        // false, so the message is treated as someone else's.
        if (message.sender.fbId.equals(userId)) {
            isMe = true;
            mChatContainer.addView(mImage);
            mChatContainer.addView(mMessage);
            mMessage.setBackgroundResource(R.drawable.bg_chat_white);
        } else {
            isMe = false;
            mChatContainer.addView(mMessage);
            mChatContainer.addView(mImage);
            mMessage.setBackgroundResource(R.drawable.bg_chat_gray);
        }

        mMessage.setText(message.text);
        loadImage(message.sender.profilePicUrl, mImage);
    }

    private String getUserId() {
        return mApi.getUserId();
    }

    @Click(R.id.img)
    void imageClicked() {
        // The null check covers taps that arrive before the first bindData.
        if (isMe != null && !isMe) {
            ChatAdapter.current.showFromOutside();
        }
    }

    /**
     * Works like the loader in ChatHeaderView, except that a failed load shows ic_placeholder
     * instead of leaving the previous drawable.
     */
    private void loadImage(String url, final ImageView imageView) {
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .centerCrop()
                .placeholder(imageView.getDrawable())
                .error(R.drawable.ic_placeholder)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }
}
