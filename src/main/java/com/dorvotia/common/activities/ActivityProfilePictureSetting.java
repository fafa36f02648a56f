package com.dorvotia.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.UpdatePhotoEvent;
import com.dorvotia.common.fragment.FragmentFacebookPhotoSelect;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * Changes the profile picture: the user picks a photo from their Facebook albums, it becomes the
 * profile picture on the server, and the screen returns RESULT_OK once the user is reloaded.
 */
@EActivity(R.layout.frg_loading)
public class ActivityProfilePictureSetting extends FragmentActivity {

    private static final int REQUEST_FACEBOOK_PHOTO = 1;

    @Bean
    BwfApiV3Service mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the screen, so the update's event is not missed
        // while the album picker is on top.
        BusProvider.get().register(this);
        if (savedInstanceState == null) {
            ActivityFacebookAlbumSelect_.intent(this).startForResult(REQUEST_FACEBOOK_PHOTO);
        }
    }

    @Override
    protected void onDestroy() {
        BusProvider.get().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FACEBOOK_PHOTO) {
            if (resultCode == RESULT_OK && data != null) {
                // The fourth value is sent as profile_pic_url; the others are left out.
                mApi.updateAboutMe(null, null, null,
                        data.getStringExtra(FragmentFacebookPhotoSelect.KEY_FACEBOOK_PHOTO_URL), null);
            } else {
                finish();
            }
        }
    }

    /**
     * Posted once the server has the new picture and the user is reloaded.
     */
    @Subscribe
    @UiThread
    public void onUpdatePhotoEvent(UpdatePhotoEvent event) {
        setResult(RESULT_OK);
        finish();
    }
}
