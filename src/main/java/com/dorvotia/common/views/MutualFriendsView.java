/*
 * Shows one mutual friend as a name next to a circular profile photo. Once the layout's views are
 * bound, initViews sizes the image to the mini profile size. bindData then sets the name, builds a
 * square profile URL at that same size, and has Glide load it as a bitmap. The bitmap is cropped
 * to the center and wrapped in a circular drawable before it is shown.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvotia.common.R;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.model.MutualFriend;
import com.dorvotia.common.picasso.PicassoProvider;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.utils.ViewUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.vw_more_friends)
public class MutualFriendsView extends FrameLayout
{
    @ViewById(R.id.img)
    ImageView mImage;

    @ViewById(R.id.txt_name)
    TextView mName;

    PicassoProvider mPicasso = PicassoProvider.getInstance();

    public MutualFriendsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @AfterViews
    void initViews()
    {
        // This runs only after the views are injected, because mImage is still null before that.
        // The image is forced to a fixed square of MINI_PROFILE_IMAGE_SIZE on each side.
        ViewUtils.setViewDimens(mImage, SizeUtils.MINI_PROFILE_IMAGE_SIZE, SizeUtils.MINI_PROFILE_IMAGE_SIZE);
    }

    public void bindData(MutualFriend mutualFriend)
    {
        mName.setText(mutualFriend.name);

        // The picture is requested at the same pixel size that initViews gave the view, so the
        // download matches the space it fills.
        String profileUrl = FbUtils.getSquareProfileUrl(getContext(), mutualFriend.fbId, SizeUtils.MINI_PROFILE_IMAGE_SIZE);

        // The drawable already in mImage is the placeholder, so the view keeps its current picture
        // until the new bitmap arrives.
        Glide.with(getContext()).load(profileUrl)
                .asBitmap()
                .centerCrop()
                .placeholder(mImage.getDrawable())
                .into(new BitmapImageViewTarget(mImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The bitmap is wrapped in a circular RoundedBitmapDrawable instead of
                        // being set directly, so it is clipped to a circle.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }
}
