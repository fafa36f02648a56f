/*
 * Button tile for showing more friends. Once its views are bound, the image is sized to the mini
 * profile size, and displayMoreButton sets the more-friends icon.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.utils.ViewUtils;
import com.dorvotia.flavor.app.ApplicationMain;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.vw_more_friends_button)
public class MoreFriendsButtonView extends FrameLayout {

    @ViewById(R.id.txt_name)
    TextView mName;
    @ViewById(R.id.img)
    ImageView mImage;
    @App
    ApplicationMain mApp;

    public MoreFriendsButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @AfterViews
    void initViews() {
        // Width and height are both MINI_PROFILE_IMAGE_SIZE, so the icon takes the same square
        // size as the mini profile images.
        ViewUtils.setViewDimens(mImage, SizeUtils.MINI_PROFILE_IMAGE_SIZE, SizeUtils.MINI_PROFILE_IMAGE_SIZE);
    }

    public void displayMoreButton(int numberOfMoreFriends) {

        // The count argument does not change the result; the same drawable is shown for any
        // number.
        mImage.setImageResource(R.drawable.ic_more_friends);

    }
}
