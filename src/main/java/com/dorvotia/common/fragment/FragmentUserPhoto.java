/*
 * Shows a friend's photos as a full-screen dialog with a swipeable pager. The URL list mPhotoUrl
 * is shared by every part. onActivityCreated fills it from the "profile_photo" shared preferences
 * entry keyed by the friend's fbId, or, when that entry is missing, from PhotoHeaderCheckTask,
 * which keeps only URLs whose HEAD request answers 200 with an image or empty content type. Both
 * paths put the profile picture at index 0, refresh UserPhotoAdapter and the position indicator,
 * hide the loading overlay and open on page 1 when a second photo exists. Gallery URLs posted on
 * the event bus while the dialog is resumed are appended to the same list.
 */
package com.dorvotia.common.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.ReceivedGalleryUrlsEvent;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.utils.SizeUtils;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for displaying a slideshow of a friend's photos
 */
public class FragmentUserPhoto extends DialogFragment {

    private static final String TAG = FragmentUserPhoto.class.getSimpleName();

    /**
     * Argument key under which callers must put a Serializable Friend; onActivityCreated throws
     * when the key is absent.
     */
    public static final String KEY_FRIEND = "friend";

    private AQuery aq;

    private Friend mFriend;
    /**
     * Ordered URLs shown by the pager, one page per entry; after loading, index 0 is the profile
     * picture.
     */
    private ArrayList<String> mPhotoUrl = new ArrayList<>();
    private Bitmap mPreset;
    /**
     * Kept so onPause can cancel a running check and onResume can start a fresh one after a
     * cancel.
     */
    private PhotoHeaderCheckTask mHeaderCheckTask;
    private UserPhotoAdapter mUserPhotoAdapter;
    private ViewPager mPhotoPager;

    public FragmentUserPhoto() {
        // The full-screen style has to be set before the dialog is built, so it is applied in the
        // constructor.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds AQuery to this dialog's root view; onActivityCreated relies on it already being
        // set when it looks up views.
        aq = new AQuery(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Typeface ralewayRegular = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);
        aq.id(R.id.tv_index).typeface(ralewayRegular);

        mPreset = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_placeholder_gallery);
        mUserPhotoAdapter = new UserPhotoAdapter();
        mPhotoPager = (ViewPager) aq.id(R.id.vp_photo).getView();
        // Keeps up to four pages on each side alive, so nearby photos keep their loaded bitmaps
        // while swiping.
        mPhotoPager.setOffscreenPageLimit(4);
        mPhotoPager.setAdapter(mUserPhotoAdapter);
        mPhotoPager.addOnPageChangeListener(pageChangeListener);

        final Bundle args = getArguments();
        // A missing key is treated as a programming error and crashes, while a key holding null
        // only stops setup and leaves the loading overlay visible.
        if (args == null || !args.containsKey(KEY_FRIEND)) {
            throw new RuntimeException("used user photo fragment without valid friend object");
        }
        mFriend = (Friend) args.getSerializable(KEY_FRIEND);

        if (mFriend == null) {
            // if we don't have a valid friend object, this fragment was
            // misused
            return;
        }

        SharedPreferences photoPref = getActivity().getSharedPreferences("profile_photo",
                Context.MODE_PRIVATE);
        // A cached entry skips the network check; the stored value is JSON with a "url" array,
        // e.g. {"url":["a","b"]}.
        if (photoPref.contains(mFriend.fbId)) {
            try {
                // The default is not reached because contains was checked above; a value that is
                // not this JSON shape throws JSONException, which is caught below.
                JSONArray array = new JSONObject(photoPref.getString(mFriend.fbId, ""))
                        .getJSONArray("url");
                for (int i = 0, j = array.length(); i < j; i++) {
                    mPhotoUrl.add(array.getString(i));
                }
            } catch (JSONException e) {
                // A parse failure keeps any URLs added before the bad element, and the finally
                // block still completes the setup.
                e.printStackTrace();
            } finally {

                // always put the user's default photo first

                if (mFriend.profilePicUrl != null && !mFriend.profilePicUrl.isEmpty()) {
                    // With cached ["a","b"] the list becomes [profile, "a", "b"].
                    mPhotoUrl.add(0, mFriend.profilePicUrl);
                } else {
                    // When no picture URL is stored, one is built from the fbId at
                    // SizeUtils.PROFILE_IMAGE_SIZE.
                    mPhotoUrl.add(0, FbUtils.getSquareProfileUrl(getContext(), mFriend.fbId,
                            SizeUtils.PROFILE_IMAGE_SIZE));
                }
                mUserPhotoAdapter.notifyDataSetChanged();
                aq.id(R.id.tv_index)
                        .text(String.format(
                                getString(R.string.format_user_photo_indicator), 1,
                                mPhotoUrl.size()));

                // Opens on the first gallery photo rather than the profile picture; the page
                // change listener then rewrites the indicator, e.g. from 1 of 3 to 2 of 3.
                if (mPhotoUrl.size() > 1)
                    mPhotoPager.setCurrentItem(1);

                // Only the cached path hides the overlay here; the network path hides it in
                // onPostExecute.
                aq.id(R.id.fl_loading).gone();
            }
        } else {

            // Cancels a still-running check before replacing it, so the replaced task's result is
            // not applied.
            if (mHeaderCheckTask != null && mHeaderCheckTask.getStatus() != AsyncTask.Status.FINISHED)
                mHeaderCheckTask.cancel(true);

            mHeaderCheckTask = new PhotoHeaderCheckTask();
            mHeaderCheckTask.execute(mFriend);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so gallery events posted while paused do
        // not reach this dialog.
        BusProvider.get().register(this);

        // A check cancelled by onPause runs again.
        if (mHeaderCheckTask != null && mHeaderCheckTask.isCancelled()) {
            mHeaderCheckTask = new PhotoHeaderCheckTask();
            mHeaderCheckTask.execute(mFriend);
        }
    }

    @Override
    public void onPause() {
        // A cancelled task returns null, and onPostExecute ignores null, so a paused dialog is not
        // updated; onResume starts the check again.
        if (mHeaderCheckTask != null && mHeaderCheckTask.getStatus() != AsyncTask.Status.FINISHED)
            mHeaderCheckTask.cancel(true);

        BusProvider.get().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onReceiveGalleryUrls(ReceivedGalleryUrlsEvent event) {
        // New URLs go after the current ones, so existing page positions stay put; the indicator
        // total catches up on the next page change.
        mPhotoUrl.addAll(event.getUrls());
        mUserPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * Task for getting all the possible photo urls for the specified friend.
     */
    private class PhotoHeaderCheckTask extends AsyncTask<Friend, Void, ArrayList<String>> {

        @Nullable
        @Override
        protected ArrayList<String> doInBackground(Friend... params) {
            ArrayList<String> photoUrls = new ArrayList<>();

            // if the header check of a url is successful we add that photo to the
            // photoUrls list
            if (params == null || params.length == 0 || params[0] == null)
                return photoUrls;

            Friend friend = params[0];


            // use the friend's photo urls, falling back to the comma separated list
            ArrayList<String> urls = friend.photoUrls;
            if (urls == null || urls.size() == 0)
                urls = friend.retrievePhotoUrlsFromCommaSeparatedList();

            // if this is still null or empty there's nothing to fetch in order to verify
            if (urls == null || urls.size() == 0)
                return photoUrls;

            // check header of each photo url, indicating presence of an image if true
            for (String urlString : urls) {
                // Checked before and after each request, so a cancel from onPause takes effect
                // within one request; null marks the run as abandoned.
                if (isCancelled())
                    return null;

                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlString);
                    conn = (HttpURLConnection) url.openConnection();
                    // HEAD returns only headers, so each URL is tested without downloading the
                    // image.
                    conn.setRequestMethod("HEAD");
                    conn.connect();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // An empty Content-Type is accepted as an image.
                        String contentType = conn.getContentType();
                        // A missing header (null) is rejected, while an empty one or any type
                        // containing "image", such as image/jpeg, is kept.
                        if (contentType != null && (contentType.isEmpty() || contentType.contains("image")))
                            photoUrls.add(urlString);
                    }
                } catch (MalformedURLException mue) {
                    // A bad URL or a failed connection drops only that URL; the loop goes on with
                    // the next one.
                    mue.printStackTrace();
                } catch (IOException ie) {
                    ie.printStackTrace();
                } finally {
                    // Runs on success and failure alike, releasing the connection for each URL.
                    if (conn != null)
                        conn.disconnect();
                }

                if (isCancelled())
                    return null;
            }

            return photoUrls;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // For a null result the overlay and list stay as they are, leaving them for a later
            // run to fill.
            if (result == null)
                return;

            aq.id(R.id.fl_loading).gone();

            // Add default image as first entry, the friend's own profile picture when it has one
            if (mFriend.profilePicUrl != null && !mFriend.profilePicUrl.isEmpty()) {
                result.add(0, mFriend.profilePicUrl);
            } else {
                result.add(0, FbUtils.getSquareProfileUrl(getContext(), mFriend.fbId, SizeUtils.PROFILE_IMAGE_SIZE));
            }

            // Replaces rather than appends, so URLs added by a gallery event before this point are
            // discarded.
            mPhotoUrl.clear();
            mPhotoUrl.addAll(result);
            mUserPhotoAdapter.notifyDataSetChanged();
            aq.id(R.id.tv_index)
                    .text(String.format(
                            getString(R.string.format_user_photo_indicator), 1,
                            mPhotoUrl.size()));
            // Same start-page rule as the cached path: a second entry makes page 1 current.
            if (mPhotoUrl.size() > 1)
                mPhotoPager.setCurrentItem(1);
        }

    }

    /**
     * Adapter for PhotoPager
     */
    private class UserPhotoAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            // Inflated without attaching, then added to the container explicitly below, as
            // PagerAdapter expects instantiateItem to add the page view itself.
            View v = LayoutInflater.from(context).inflate(R.layout.item_user_photo, container, false);

            final TextView tv_error = (TextView) v.findViewById(R.id.tv_error);
            final ImageView imageView = (ImageView) v.findViewById(R.id.iv_photo);

            // Loads by position, so getCount and mPhotoUrl must agree; the placeholder stays until
            // the bitmap arrives.
            Glide.with(context)
                    .load(mPhotoUrl.get(position))
                    .asBitmap()
                    .placeholder(R.drawable.ic_placeholder_gallery)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            e.printStackTrace();

                            Crashlytics.logException(e);

                            // The image is made invisible rather than gone, so the page keeps its
                            // layout while the error text shows; the exception is also reported to
                            // Crashlytics.
                            imageView.setVisibility(View.INVISIBLE);
                            tv_error.setVisibility(View.VISIBLE);
                        }
                    });
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes a page view created by instantiateItem once the pager drops it beyond the
            // offscreen limit.
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so plain equality
            // matches view and key.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            // Page count follows mPhotoUrl, so each change to the list must be followed by
            // notifyDataSetChanged.
            return mPhotoUrl.size();
        }
    }

    /**
     * Keeps the indicator in step with swipes and with setCurrentItem calls; the other two
     * callbacks do nothing.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            View parent = getView();
            // Returns quietly if a page event arrives after the dialog's view is gone.
            if (parent == null)
                return;

            TextView indicator = (TextView) parent.findViewById(R.id.tv_index);
            if (indicator != null) {
                // Positions are zero-based, so page 0 reads as 1 of the total.
                indicator.setText(String.format(
                        getString(R.string.format_user_photo_indicator), position + 1,
                        mPhotoUrl.size()));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
