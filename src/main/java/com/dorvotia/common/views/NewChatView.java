/*
 * Shows a "new chat" banner with two circular photos and a line of text, then animates the banner
 * away. bindData stores the friend's name and sex, starts Glide loads for both photos, sizes them
 * and sets the text fully transparent. showNewChat then fills the text according to Config.FLAVOR
 * and waits a delay taken from a resource. It slides the container to the header's image offset,
 * then fades the whole view out, notifies the listener and sets the view to GONE. bindData must
 * run before showNewChat, because the text is built from the values bindData stored.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvotia.common.R;
import com.dorvotia.common.adapters.ChatAdapter;
import com.dorvotia.common.utils.ProductFlavor;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.utils.ViewUtils;
import com.dorvotia.flavor.util.Config;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.vw_chat_new)
public class NewChatView extends FrameLayout
{
    /**
     * This holds the context given to whichever constructor ran. Glide loads and string lookups
     * use it.
     */
    private final Context mContext;


    @ViewById(R.id.cnt_anim)
    LinearLayout mAnimationContainer;

    @ViewById(R.id.img_user)
    ImageView mUserImage;

    @ViewById(R.id.img_friend)
    ImageView mFriendImage;

    @ViewById(R.id.txt_bang_with)
    TextView mBangWith;

    /**
     * This listener is called once the fade ends, and only when it is non-null.
     */
    private OnNewChatAnimationEndListener mOnNewChatAnimationEndListener;
    /**
     * The name and sex are stored by bindData and read only when showNewChat formats the message.
     */
    private String mFriendName;
    private String mFriendSex;
    private static final String TAG = "NewChatView";


    public NewChatView(Context context)
    {
        super(context);
        this.mContext = context;
    }

    public NewChatView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
    }

    public NewChatView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public void bindData(String userImage, String friendImage, String friendName, String sex)
    {
        mFriendName = friendName;
        mFriendSex = sex;

        // The current drawable is the placeholder, and the loaded bitmap is clipped to a circle
        // before it is set on mUserImage.
        Glide.with(mContext).load(userImage)
                .asBitmap()
                .centerCrop()
                .placeholder(mUserImage.getDrawable())
                .into(new BitmapImageViewTarget(mUserImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mUserImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // The friend photo goes through the same circular loading path, into mFriendImage.
        Glide.with(mContext).load(friendImage)
                .asBitmap()
                .centerCrop()
                .placeholder(mFriendImage.getDrawable())
                .into(new BitmapImageViewTarget(mFriendImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mFriendImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // Both photos are fixed to a CHAT_IMAGE_SIZE square, whatever size the layout gives them.
        ViewUtils.setViewDimens(mUserImage, SizeUtils.CHAT_IMAGE_SIZE, SizeUtils.CHAT_IMAGE_SIZE);
        ViewUtils.setViewDimens(mFriendImage, SizeUtils.CHAT_IMAGE_SIZE, SizeUtils.CHAT_IMAGE_SIZE);

        // The message starts invisible.
        ViewHelper.setAlpha(mBangWith, 0);

        // A tap on the friend photo hands off to the adapter instance held in the static
        // ChatAdapter.current.
        mFriendImage.setOnClickListener(v -> ChatAdapter.current.showFromOutside());
    }

    /**
     * Nothing needs setting up after injection, because image sizes are applied in bindData
     * instead.
     */
    @AfterViews
    void initViews()
    {

    }

    public void showNewChat(final ChatHeaderView headerView,String type)
    {
        // In the DOWN flavor, a type equal to the R.string.bang text picks action_hookup as the
        // first format argument, and any other type picks action_date. type must be non-null here.
        // In the SWEET flavor a different template takes only the name and sex. Any other flavor
        // leaves the text as it was.
        if(Config.FLAVOR == ProductFlavor.DOWN) {
            if (type.equals(mContext.getString(R.string.bang))) {
                mBangWith.setText(getContext().getString(R.string.you_can_now_bang_with_new, mContext.getString(R.string.action_hookup), mFriendName,mFriendSex));
            } else {
                mBangWith.setText(getContext().getString(R.string.you_can_now_bang_with_new, mContext.getString(R.string.action_date), mFriendName,mFriendSex));
            }
        }
        else if(Config.FLAVOR == ProductFlavor.SWEET)
        {
            mBangWith.setText(getContext().getString(R.string.sweet_you_can_now_chat_with_new, mFriendName,mFriendSex));
        }
        // This resource value is used as the slide's start delay in milliseconds, so the banner
        // holds still for that long first.
        final int delay = getResources().getInteger(R.integer.dialog_fade_animation_duration);

        AnimatorSet set = new AnimatorSet();

        // The value -100 only seeds the animator. It is replaced when the animation actually
        // starts.
        final ObjectAnimator slideUp = ObjectAnimator.ofFloat(mAnimationContainer, "translationY", -100);
        slideUp.setDuration(300).setStartDelay(delay);
        slideUp.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Reading the offset here means the target comes from the header's position after
                // the start delay, not from when showNewChat was called. A single value animates
                // from the current translation to that value.
                slideUp.setFloatValues(headerView.getImageOffsetY());
            }
        });
        // The fade targets the whole view, drops alpha to 0, and uses the animator's default
        // duration because none is set.
        ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(NewChatView.this, "alpha", 0);
        fadeAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener runs before the view is set to GONE.
                if (mOnNewChatAnimationEndListener != null)
                    mOnNewChatAnimationEndListener.onNewChatAnimationEnd();
                NewChatView.this.setVisibility(View.GONE);
            }
        });

        // The fade starts only after the slide ends, so the total time is the delay, plus 300 ms,
        // plus the fade's duration.
        set.play(slideUp).before(fadeAnimation);
        set.start();
    }

    public interface OnNewChatAnimationEndListener
    {
        public void onNewChatAnimationEnd();
    }
}
