/*
 * Pages through profile picture URLs as fragments: each valid index gets a ProfilePictureFragment
 * built with the whole URL list, its own index and the expanded flag. With no list, a single
 * LoadingFragment page is shown. setProfilePictureUrls swaps in a new list and notifies, and
 * because every item reports POSITION_NONE, all pages are rebuilt.
 */
package com.dorvotia.common.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorvotia.common.fragment.LoadingFragment;
import com.dorvotia.common.fragment.ProfilePictureFragment_;

import java.util.ArrayList;

public class GalleryAdapter extends FragmentStatePagerAdapter {

    private boolean mExpanded;
    private ArrayList<String> mProfilePictureUrls;

    public GalleryAdapter(FragmentManager fm, boolean expanded) {
        super(fm);
        mExpanded = expanded;
    }

    @Override
    public int getCount() {
        return mProfilePictureUrls != null ? mProfilePictureUrls.size() : 1;
    }

    @Override
    public Fragment getItem(int position) {
        // Any index outside the list, or any index when no list is set, falls back to a
        // LoadingFragment.
        if (getProfilePictureUrl(position) != null) {
            return ProfilePictureFragment_.builder()
                    .mUrls(mProfilePictureUrls)
                    .mPosition(position)
                    .mExpanded(mExpanded)
                    .build();
        } else {
            return new LoadingFragment();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setProfilePictureUrls(ArrayList<String> profilePictureUrls) {
        mProfilePictureUrls = profilePictureUrls;

        // Will cause instantiateItem() to be called as necessary
        try {
            // An IllegalStateException thrown while notifying is logged and ignored, and the new
            // list stays in place.
            notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private String getProfilePictureUrl(int position) {
        boolean isValidPosition = position >= 0
                && mProfilePictureUrls != null
                && position < mProfilePictureUrls.size();

        return isValidPosition ? mProfilePictureUrls.get(position) : null;
    }

}
