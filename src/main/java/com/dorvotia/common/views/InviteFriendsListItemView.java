/*
 * Selectable friend tile for an invite list. bindData stores the SimpleFriend, shows its name and
 * loads a square Facebook profile picture through Glide, drawn as a circle. The checked state
 * lives on the friend object itself, and setChecked mirrors it into the visibility of an overlay
 * and a check mark, so a click toggles both the model and the tile. startCheckFadeIn fades those
 * same two views from transparent to opaque after a delay.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvotia.common.R;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.model.SimpleFriend;
import com.dorvotia.common.picasso.PicassoProvider;
import com.dorvotia.common.utils.ViewUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.vw_invite_friends_list_item)
public class InviteFriendsListItemView extends FrameLayout implements View.OnClickListener {

    boolean mChecked;
    PicassoProvider mPicasso = PicassoProvider.getInstance();
    SimpleFriend mFriend;
    @ViewById(R.id.check)
    ImageView mCheckImage;
    @ViewById(R.id.overlay)
    View mOverlay;
    @ViewById(R.id.img)
    ImageView mFriendImage;
    @ViewById(R.id.txt_name)
    TextView mName;

    public InviteFriendsListItemView(Context context) {
        this(context, null);
    }

    public InviteFriendsListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InviteFriendsListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The whole tile is its own click listener, so any tap on it calls toggleChecked.
        setOnClickListener(this);
    }

    public void bindData(SimpleFriend friend) {
        mFriend = friend;
        // The friend's stored selection is applied first, so the tile shows the right check state
        // as soon as it is bound.
        setChecked(mFriend.isSelected());
        mName.setText(mFriend.name);

        // The pixel size of the image dimension is passed to FbUtils, so the requested picture
        // matches the displayed size.
        int imageSizeInPx = getResources().getDimensionPixelSize(R.dimen.invite_friends_list_item_image_size);
        final String profileUrl = FbUtils.getSquareProfileUrl(getContext(), mFriend.fbId, imageSizeInPx);

        // The current drawable stays as the placeholder while loading. setResource is overridden
        // so the decoded bitmap is wrapped in a circular RoundedBitmapDrawable instead of being
        // set as is.
        Glide.with(getContext()).load(profileUrl).asBitmap().centerCrop().placeholder(mFriendImage.getDrawable()).into(new BitmapImageViewTarget(mFriendImage) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCircular(true);

                mFriendImage.setImageDrawable(circularBitmapDrawable);

            }
        });

    }

    public void startCheckFadeIn(int delay) {
        // Alpha starts at 0 because the animators give only an end value of 1, so they fade from
        // fully transparent. Both animators use the same delay, so the two views appear together.
        ViewHelper.setAlpha(mOverlay, 0);
        ViewHelper.setAlpha(mCheckImage, 0);

        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(mOverlay, "alpha", 1);
        fadeInAnim.setStartDelay(delay);
        fadeInAnim.start();

        fadeInAnim = ObjectAnimator.ofFloat(mCheckImage, "alpha", 1);
        fadeInAnim.setStartDelay(delay);
        fadeInAnim.start();
    }

    /**
     * bindData must run first, because the state is read from mFriend.
     */
    public boolean isChecked() {
        return mFriend.isSelected();
    }

    public void setChecked(boolean checked) {
        mFriend.setSelected(checked);
        mOverlay.setVisibility(ViewUtils.boolToVisOrGone(checked));
        mCheckImage.setVisibility(ViewUtils.boolToVisOrGone(checked));
    }

    public void toggleChecked() {
        setChecked(!mFriend.isSelected());
    }


    @Override
    public void onClick(View v) {
        toggleChecked();
    }
}
