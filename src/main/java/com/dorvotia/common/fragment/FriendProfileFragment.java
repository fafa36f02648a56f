/*
 * Shows one friend's photo gallery in a pager, laid over a blurred copy of the friend's image.
 * Once the activity is created, the fragment fetches the friend by id on a background thread, then
 * on the UI thread fills the gallery adapter from the friend's photo list or from the image URL
 * passed as an argument. While resumed, it is registered on the event bus and serves as a Picasso
 * Target: the loaded image is blurred into the background view, and the request is cancelled on
 * pause. The hosting activity must implement InterfaceMain, which receives resume notices and the
 * title text.
 */
package com.dorvotia.common.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvotia.common.R;
import com.dorvotia.common.adapters.GalleryAdapter;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.picasso.PicassoProvider;
import com.dorvotia.common.prefs.AppData_;
import com.dorvotia.common.utils.ListUtils;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.views.PagerContainer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment (R.layout.frg_friend_profile)
public class FriendProfileFragment
        extends Fragment
        implements Target {

    // Set from the host activity in onActivityCreated; onResume uses it without a null check.
    private InterfaceMain mCallback;

    // Stays null until the background fetch returns, and remains null if getFriend yields null.
    private Friend mFriend;

    // Decoded once in initializeViews; later calls keep the existing bitmap.
    private Bitmap mPlaceholderBitmap;

    private GalleryAdapter mProfilePictureUrlsAdapter;

    @FragmentArg ("friend_id")
    String mFriendId;

    @ViewById (R.id.pager_container)
    PagerContainer mPagerContainer;

    @ViewById (R.id.image_viewpager)
    ViewPager mGalleryPager;

    @ViewById (R.id.iv_blur_background)
    ImageView mImageBlur;

    @ViewById (R.id.cnt_you_both_know)
    LinearLayout mYouBothKnowContainer;

    @Bean
    BwfApiV3Service mApiV3;

    @FragmentArg ("friend_image_url")
    String mFriendImageUrl;

    @FragmentArg ("friend_name")
    String mFriendName;

    @Pref
    AppData_ mAppData;

    // A host that does not implement InterfaceMain fails at once with a RuntimeException, instead
    // of failing later in onResume.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            mCallback = (InterfaceMain) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException("Hosting Activity must implement InterfaceMain");
        }

        // The fetch starts only after mCallback has been set.
        getFriendDetail(mFriendId);
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.onProfileFragmentResume();
        BusProvider.get().register(this);

        // Sets the window background to black while this fragment is resumed.
        int color = getResources().getColor(R.color.black);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(color));

        // This fragment is the load target, so the decoded image arrives in onBitmapLoaded.
        PicassoProvider.getInstance()
                .get()
                .load(mFriendImageUrl)
                .into(this);

        mCallback.setTitleText(mFriendName, true);
    }

    @Override
    public void onPause() {
        BusProvider.get().unregister(this);
        // The background load that onResume starts again.
        PicassoProvider.getInstance().get().cancelRequest(this);
        super.onPause();
    }

    @Background
    void getFriendDetail(String friendId) {
        // Runs off the main thread so the API call does not block the UI; setup is then queued on
        // the UI thread.
        mFriend = mApiV3.getFriend(mFriendId);
        setup();
    }

    @UiThread
    void setup() {
        // The fragment may have been detached while the fetch ran; in that case nothing is
        // touched.
        if (!isAdded()) return;
        if (mFriend == null) {
            // With no friend, the pager is reset to its first page, and setupGallery then returns
            // without adding photos.
            mGalleryPager.setCurrentItem(0);
        }

        setupGallery();
    }

    @AfterViews
    void initializeViews() {

        mProfilePictureUrlsAdapter = new GalleryAdapter(getFragmentManager(), false);
        mGalleryPager.setAdapter(mProfilePictureUrlsAdapter);
        // Keeps one page on each side of the current page alive.
        mGalleryPager.setOffscreenPageLimit(1);
        mGalleryPager.setPageMargin(SizeUtils.GALLERY_HORZIONTAL_MARGIN);
        mPagerContainer.setViewPager(mGalleryPager);

        if (mPlaceholderBitmap == null)
            mPlaceholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_placeholder_small);
    }

    private void setupGallery() {
        if (mFriend == null) return;
        // Photo sources are tried in order: the friend's own photos, then the single image URL
        // argument, and otherwise a toast reports that no photo was found.
        ArrayList<String> photoUrls = mFriend.retrievePhotoUrlsFromCommaSeparatedList();

        if (ListUtils.isNotEmpty(photoUrls)) {
            setGalleryUrls(photoUrls);
            return;
        }

        // No gallery photos: fall back to the single profile image passed in
        if (mFriendImageUrl != null) {
            ArrayList<String> placeHolderList = new ArrayList<>(1);
            placeHolderList.add(mFriendImageUrl);
            // Stored on the friend so its photo list matches what the gallery shows.
            mFriend.photoUrls = placeHolderList;

            setGalleryUrls(placeHolderList);
            return;
        }

        Toast.makeText(getContext(), getString(R.string.no_photo_found), Toast.LENGTH_LONG).show();
    }

    private void setGalleryUrls(ArrayList<String> photoUrls) {
        mProfilePictureUrlsAdapter.setProfilePictureUrls(photoUrls);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Blurs with radius 25 and overlays black at alpha 50 of 255, about 20 percent opacity,
        // into the background image view.
        Blurry.with(getContext())
                .radius(25)
                .color(Color.argb(50, 0, 0, 0))
                .from(bitmap)
                .into(mImageBlur);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
