/*
 * Fills one search result row with the name, an optional location with its icon, and a Facebook
 * square profile picture loaded through Picasso at mini size.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.model.SearchResult;
import com.dorvotia.common.picasso.PicassoProvider;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.utils.StringUtils;
import com.dorvotia.common.utils.ViewUtils;
import com.squareup.picasso.Target;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.vw_search_item)
public class SearchItemView extends FrameLayout {

    PicassoProvider mPicasso = PicassoProvider.getInstance();

    @ViewById(R.id.img)
    ImageView mImage;

    @ViewById(R.id.img_location)
    ImageView mLocationIcon;

    @ViewById(R.id.txt_name)
    TextView mName;

    @ViewById(R.id.txt_location)
    TextView mLocation;

    public SearchItemView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @AfterViews
    void initViews() {
        // Sizes the image to the same square size that the picture URL requests.
        ViewUtils.setViewDimens(mImage, SizeUtils.MINI_PROFILE_IMAGE_SIZE, SizeUtils.MINI_PROFILE_IMAGE_SIZE);
    }

    public void bindData(SearchResult result) {
        mName.setText(result.name);

        // A blank location hides both the icon and the text.
        boolean activeLocation = StringUtils.isNotBlank(result.location);

        mLocationIcon.setVisibility(ViewUtils.boolToVisOrGone(activeLocation));
        mLocation.setVisibility(ViewUtils.boolToVisOrGone(activeLocation));
        mLocation.setText(result.location);

        String profileUrl = FbUtils.getSquareProfileUrl(getContext(), result.fbId, SizeUtils.MINI_PROFILE_IMAGE_SIZE);
        // The cast requires the inflated img view to implement Picasso's Target, otherwise it
        // throws ClassCastException.
        mPicasso.get().load(profileUrl).placeholder(R.drawable.ic_placeholder_small).into((Target) mImage);

    }

}
