package com.dorvotia.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.dorvotia.common.R;
import com.dorvotia.common.adapters.GalleryAdapter;

import java.util.ArrayList;

/**
 * Full-screen pager of a user's photos. A tap on a photo closes it.
 */
public class ProfilePictureViewPagerActivity extends FragmentActivity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_POSITION = "position";

    /**
     * Opens the gallery at position, growing it out of the tapped image.
     */
    public static void displayGalleryActivity(Activity activity, ImageView imageView, ArrayList<String> urls, int position) {
        Intent intent = new Intent(activity, ProfilePictureViewPagerActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_POSITION, position);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(imageView, 0, 0,
                imageView.getWidth(), imageView.getHeight());
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gallery);

        // Expanded pages show zoomable photos that close this screen on a tap.
        GalleryAdapter adapter = new GalleryAdapter(getSupportFragmentManager(), true);
        adapter.setProfilePictureUrls(getIntent().getStringArrayListExtra(EXTRA_URLS));
        ViewPager viewPager = findViewById(R.id.vp_gallery);
        viewPager.setAdapter(adapter);
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        }
    }
}
