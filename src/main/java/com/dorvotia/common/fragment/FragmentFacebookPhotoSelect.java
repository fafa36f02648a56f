/*
 * Shows the photos of one Facebook album in a full-screen dialog and returns the chosen photo's
 * image URL to the host activity. onActivityCreated reads the album id from the arguments and
 * starts an async Graph API request. Its callback hides the loading view, then either shows the
 * no-photo message or fills mPhoto and binds an ImageAdapter to the grid. The parser, the adapter
 * and the click listener all read mPhoto, so a grid position is a direct index into it. A click
 * sets the chosen URL as a RESULT_OK extra on the activity and finishes the activity after a short
 * delay.
 */
package com.dorvotia.common.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.model.facebook.Photo;
import com.dorvotia.common.model.facebook.PhotoData;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Make calls to facebook to choose from picture albums.
 */
public class FragmentFacebookPhotoSelect extends DialogFragment {
    /**
     * Intent extra key under which the chosen image URL is handed back to the host activity.
     */
    public final static String KEY_FACEBOOK_PHOTO_URL = "facebook_photo";
    /**
     * Argument key for the album id. onActivityCreated throws if this key is absent.
     */
    public final static String KEY_ALBUM_ID = "album_id";
    private AQuery aq;
    /**
     * Photos in the order the response listed them. The adapter and the click listener both index
     * this list by grid position.
     */
    private ArrayList<Photo> mPhoto = new ArrayList<Photo>();
    public FragmentFacebookPhotoSelect() {
        super();
        // The style is set in the constructor so it is already in place when the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facebook_photo_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The request callback and parsePhotoList also use this AQuery. onActivityCreated, which
        // starts the request, runs after onViewCreated, so aq is already set when they use it.
        aq = new AQuery(view);
        aq.id(R.id.tv_title).typeface(ResourcesCompat.getFont(view.getContext(), R.font.raleway_regular));
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Fails fast when the album id is missing. Otherwise getString would return null and the
        // path would become "/null/photos".
        if (args == null || !args.containsKey(KEY_ALBUM_ID)) {
            throw new RuntimeException("calling client did not include album id");
        }
        String albumId = args.getString(KEY_ALBUM_ID);
        getAlbumPhotos(albumId);
    }

    /**
     * Init a graph request to get all the picture from a facebook album.
     * @param albumId (String)
     */
    private void getAlbumPhotos(String albumId) {
        // make request to the album's photos API
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Limits the Graph response to the images and picture fields of each photo.
        Bundle requestParams = new Bundle();
        requestParams.putString("fields", "images,picture");


        // Requests /{albumId}/photos with the current access token. executeAsync returns at once,
        // and the lambda runs when the response arrives.
        new GraphRequest(accessToken,
                "/" + albumId + "/photos",
                requestParams, HttpMethod.GET,
                response -> {
                    // The loading view is hidden on every outcome, before any branch runs.
                    aq.id(R.id.lv_loading).gone();
                    JSONObject responseJson;

                    try {
                        if (response.getError() != null) {
                            // A Graph error is recorded in Crashlytics as a non-fatal exception
                            // carrying the error message, and the user sees the no-photo text.
                            Crashlytics.logException(new RuntimeException(response.getError().getErrorMessage()));
                            aq.id(R.id.tv_no_photo_found).visible();
                        } else {
                            responseJson = response.getJSONObject();
                            if (responseJson == null) {
                                aq.id(R.id.tv_no_photo_found).visible();
                            } else {
                                // A JSONException from parsing, such as a missing "data" array,
                                // lands in the catch below. Any photos added before the failure
                                // stay in mPhoto, but no adapter is bound.
                                parsePhotoList(responseJson);
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        aq.id(R.id.tv_no_photo_found).visible();
                    }
                }).executeAsync();
    }

    /**
     * Take the result of an album photo request and parse it into usable data.
     * @param response (JSONObject)
     */
    private void parsePhotoList(JSONObject response) throws JSONException {
        // getJSONArray throws if "data" is absent. An empty array gives an empty grid, not the
        // no-photo message.
        JSONArray data = response.getJSONArray("data");
        Photo photo;
        for (int i=0, size=data.length(); i<size; ++i) {
            photo = new Photo(data.getJSONObject(i));
            mPhoto.add(photo);
        }
        // The response can arrive after the fragment has detached. getActivity is then null, so
        // binding is skipped, but mPhoto has already been filled.
        if (getActivity() == null) {
            return;
        }
        ImageAdapter imageAdapter = new ImageAdapter(getActivity());
        // The adapter reads mPhoto directly, so it is bound only after the list is complete.
        aq.id(R.id.gv_photo).adapter(imageAdapter).itemClicked(oicl);
    }

    /**
     * All the interactions with the grid of pictures.
     */
    private AdapterView.OnItemClickListener oicl = (parent, view, position, id) -> {
        // The grid shows mPhoto in order, so the clicked position selects the same Photo that was
        // drawn there.
        Photo chosenPhoto = mPhoto.get(position);
        Intent data = new Intent();
        // The returned URL comes from getBestUrl and picks a size, unlike the thumbnail URL the
        // grid displays.
        data.putExtra(KEY_FACEBOOK_PHOTO_URL, getBestUrl(chosenPhoto));
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK, data);
        // finish the activity shortly after the click, even if this dialog has gone by then
        view.postDelayed(() -> {
            activity.finish();
        }, 150);
    };

    /**
     * The adapter for the grid of pictures that come back from facebook.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int itemWidth;
        private AQuery aq;
        public ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Each cell is a square one third of the screen width, e.g. 1080 px wide gives 360 x
            // 360 px cells.
            itemWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
            // A separate AQuery over the context. recycle() points it at each cell's view, and it
            // shadows the fragment's aq.
            aq = new AQuery(context);
        }
        @Override
        public int getCount() {return mPhoto.size();}
        @Override
        public Object getItem(int position) {
            return mPhoto.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Every item reports id 0. Clicks are resolved by position, not by id.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Only newly inflated cells are sized. Reused cells keep the size they were given when
            // first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.item_facebook_photo, parent, false);
                aq.recycle(view);
                aq.id(R.id.iv_photo).width(itemWidth, false).height(itemWidth, false);
            }
            else {
                aq.recycle(view);
            }

            Photo photo = (Photo) getItem(position);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_photo);

            // The thumbnail loads photo.url, not the size picked by getBestUrl. Glide replaces any
            // earlier load into a reused ImageView.
            Glide.with(getActivity()).load(photo.url).into(iv);
            // Records the URL shown in this ImageView under the profile_image_tag key.
            iv.setTag(R.id.profile_image_tag, photo.url);
            return view;
        }
    }

    /**
     * Chooses an entry of photo.urls by comparing the longer side of each entry with 640. For
     * example, with 1280x720, 960x540 and 480x270, entry 0 becomes the first candidate, 960x540
     * replaces it because it is smaller but still over 640, and 480x270 is skipped, so 960x540 is
     * returned. The method expects at least one entry, since maxIndex stays -1 otherwise.
     */
    private String getBestUrl(Photo photo) {
        int count = photo.urls.size();
        int maxWidth = Integer.MIN_VALUE;
        int maxHeight = Integer.MIN_VALUE;
        int maxIndex = -1;
        int maxIndexBelowMax = -1;
        int maxHeightBelowMax = Integer.MAX_VALUE;
        int maxWidthBelowMax = Integer.MAX_VALUE;
        PhotoData pd;
        final int MIN_SIZE = 640;
        // prefer the smallest image whose longer side exceeds MIN_SIZE, else the largest one
        for (int i=0; i < count; ++i) {
            pd = photo.urls.get(i);
            if (pd.width > pd.height) {
                if (pd.width > MIN_SIZE && pd.width < maxWidthBelowMax) {
                    maxIndexBelowMax = i;
                    maxWidthBelowMax = pd.width;
                    maxHeightBelowMax = pd.height;
                }

                if (pd.width > maxWidth) {
                    maxIndex = i;
                    maxWidth = pd.width;
                    maxHeight = pd.height;
                    continue;
                }


            }
            else { // width <= height
                if (pd.height > MIN_SIZE && pd.height < maxHeightBelowMax) {
                    maxIndexBelowMax = i;
                    maxWidthBelowMax = pd.width;
                    maxHeightBelowMax = pd.height;
                }

                if (pd.height > maxHeight) {
                    maxIndex = i;
                    maxWidth = pd.width;
                    maxHeight = pd.height;
                }

            }

        }

        // No entry had a longer side above 640, so the largest one is used, e.g. 600x400 wins over
        // 320x240.
        if (maxIndexBelowMax == -1) {
            return photo.urls.get(maxIndex).url;
        }

        return photo.urls.get(maxIndexBelowMax).url;
    }
}
