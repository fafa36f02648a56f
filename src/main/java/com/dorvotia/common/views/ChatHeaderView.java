/*
 * Builds the header at the top of a chat. It shows a date in a ChatTimestampView and loads the
 * current user's and the friend's pictures as circular bitmaps through Glide, sizing both to
 * SizeUtils.CHAT_IMAGE_SIZE. It also fills a sentence whose string resource depends on the build
 * flavor and on whether a gender is given. The view fields and mApi are filled by the
 * ChatHeaderView_ subclass after inflation, so bindData only works on an instance that has gone
 * through that subclass. Tapping the friend picture calls ChatAdapter.current.showFromOutside().
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvotia.common.R;
import com.dorvotia.common.adapters.ChatAdapter;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.utils.ProductFlavor;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.utils.StringUtils;
import com.dorvotia.common.utils.ViewUtils;
import com.dorvotia.flavor.util.Config;

import java.util.Date;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.vw_chat_header)
public class ChatHeaderView extends LinearLayout {

    private static final String TAG = "ChatHeaderView";

    @Bean BwfApiV3Service mApi;

    private Bitmap mPreset;

    @ViewById(R.id.timestamp) ChatTimestampView mTimestamp;
    @ViewById(R.id.img_user) ImageView mUserImage;
    @ViewById(R.id.img_friend) ImageView mFriendImage;
    @ViewById(R.id.txt_you_can) TextView mYouCanText;

    /**
     * Kept for the string lookups in bindData and as the Glide context in loadImage.
     */
    private final Context mContext;

    public ChatHeaderView(Context context) {
        this(context, null);
    }

    public ChatHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // Sets vertical stacking before ChatHeaderView_ inflates the header layout into this view.
        setOrientation(LinearLayout.VERTICAL);
        mContext = context;

        mPreset = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_placeholder);
    }

    public void bindData(Date date, String userImageUrl, String friendImageUrl, String type,
                         String firstName, String gender, String friendPicUrl) {

        // A type equal to the bang string selects the hookup action and any other value the date
        // action; a null type throws NullPointerException here.
        String action = type.equals(mContext.getString(R.string.bang)) ? mContext.getString(R.string
                .action_hookup) : mContext.getString(R.string.action_date);

        mTimestamp.bindData(date);
        // The user picture comes from mApi.getUser(), while the friend picture comes from the
        // friendPicUrl argument.
        loadImage(mApi.getUser().profilePicUrl, mUserImage);
        loadImage(friendPicUrl, mFriendImage);

        mFriendImage.setOnClickListener((view) -> {
            ChatAdapter.current.showFromOutside();
        });

        ViewUtils.setSquareViewDimens(mUserImage, SizeUtils.CHAT_IMAGE_SIZE);
        ViewUtils.setSquareViewDimens(mFriendImage, SizeUtils.CHAT_IMAGE_SIZE);

        String genderStrLower = "";

        // A gender that passes StringUtils.isNotBlank selects the "new" template with a pronoun:
        // the female string gives her and any other value gives him. Otherwise the "existing"
        // template is used without a pronoun.
        if (StringUtils.isNotBlank(gender)) {
             if (gender.equals(mContext.getString(R.string.female))){
                 genderStrLower = mContext.getString(R.string.her);
             } else {
                 genderStrLower = mContext.getString(R.string.him);
             }

            // DOWN templates take the action word, first name and pronoun, while SWEET templates
            // take only the first name and pronoun.
            if (Config.FLAVOR == ProductFlavor.DOWN) {
                mYouCanText.setText(getContext().getString(R.string.you_can_now_bang_with_new, action,
                        firstName, genderStrLower));
            } else if (Config.FLAVOR == ProductFlavor.SWEET) {
                mYouCanText.setText(getContext().getString(R.string.sweet_you_can_now_chat_with_new,
                        firstName, genderStrLower));
            }

        } else {
            if (Config.FLAVOR == ProductFlavor.DOWN) {
                mYouCanText.setText(getContext().getString(R.string.you_can_now_bang_with_existing, action,
                        firstName));
            } else if (Config.FLAVOR == ProductFlavor.SWEET) {
                mYouCanText.setText(getContext().getString(R.string.sweet_you_can_now_chat_with_existing,
                        firstName));
            }
        }
    }

    /**
     * Returns how far the user image's centre sits below the screen's vertical centre, in pixels,
     * negative when it is above. For an image top at 300, height 384 and screen height 1920, the
     * result is 300 + 192 - 960 = -468.
     */
    public int getImageOffsetY() {
        int[] loc = new int[2];
        mUserImage.getLocationOnScreen(loc);

        return (int) ((float) loc[1] + (mUserImage.getHeight()/2) - SizeUtils.HEIGHT/2);
    }

    /**
     * Loads the URL as a center-cropped bitmap and uses the image's current drawable as the
     * placeholder. setResource is overridden so the loaded bitmap is shown as a circular
     * RoundedBitmapDrawable instead of the plain bitmap.
     */
    private void loadImage(String url, final ImageView imageView) {
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .centerCrop()
                .placeholder(imageView.getDrawable())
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
