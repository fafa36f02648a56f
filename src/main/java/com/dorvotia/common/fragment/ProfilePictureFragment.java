/*
 * Shows one image from a list of URLs inside the layout's container, in one of two modes chosen by
 * the mExpanded argument. Collapsed, it is a square, center-cropped thumbnail whose click opens
 * the gallery activity at the same position. Expanded, it is a zoomable PhotoView whose tap
 * finishes the hosting activity. The image view is built in code after views are injected, then
 * filled by Picasso or with the placeholder.
 */
package com.dorvotia.common.fragment;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvotia.common.R;
import com.dorvotia.common.activities.ProfilePictureViewPagerActivity;
import com.dorvotia.common.picasso.PicassoProvider;
import com.dorvotia.common.views.SquareImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * For viewing single photo in gallery
 */
@EFragment(R.layout.frg_profile_picture)
public class ProfilePictureFragment extends Fragment {

    PicassoProvider mPicasso = PicassoProvider.getInstance();

    @FragmentArg boolean mExpanded;
    @FragmentArg int mPosition;
    @FragmentArg ArrayList<String> mUrls;

    @ViewById(R.id.cnt_image) FrameLayout mImageContainer;

    ImageView mImageView;


    @AfterViews
    void bindData() {
        // The view is created here rather than in the layout because its type depends on the mode;
        // mImageView keeps it for the listeners below.
        if (mExpanded) {
            PhotoView photoView = new PhotoView(getActivity());
            photoView.setOnPhotoTapListener(mCloseGalleryListener);
            mImageView = photoView;
            mImageContainer.addView(mImageView);
        } else {
            mImageView = new SquareImageView(getActivity());
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setOnClickListener(mOpenGalleryListener);
            // In collapsed mode the square view fills the container and is centered in it.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            mImageContainer.addView(mImageView, lp);
        }

        mImageView.setBackgroundResource(R.drawable.bg_shadow_gallery);

        try {
            String url = mUrls.get(mPosition);

            // A null or empty URL skips the loader and sets the placeholder at once; otherwise the
            // placeholder shows until the download finishes.
            if (url != null && url.length() > 0) {
                mPicasso.get()
                        .load(url)
                        .placeholder(R.drawable.ic_placeholder_gallery)
                        .into(mImageView);
            } else {
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_placeholder_gallery));
            }
        } catch (IllegalArgumentException e) {
            // If loading rejects the URL with IllegalArgumentException, the placeholder is shown
            // instead of an empty view.
            mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_placeholder_gallery));
        } catch (OutOfMemoryError e) {
            // leave the image empty when it cannot be decoded
        }
    }

    private View.OnClickListener mOpenGalleryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Passing the thumbnail view together with the whole list and current index lets
                // the gallery start on the same image.
                ProfilePictureViewPagerActivity.displayGalleryActivity(getActivity(), mImageView, mUrls, mPosition);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    private PhotoViewAttacher.OnPhotoTapListener mCloseGalleryListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            // A tap anywhere on the zoomable photo closes the host activity.
            getActivity().finish();
        }
    };
}
