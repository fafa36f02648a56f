/*
 * Lists the user's Facebook albums in a full-screen dialog and opens a photo picker for the tapped
 * album. Albums come either from JSON passed in the arguments under KEY_ALBUM or from a Graph
 * request for the user's albums, whose response is first handed to the host. Both paths end in
 * parseUserAlbums, which fills mFacebookAlbum and attaches ListViewAdapter. The adapter loads
 * covers lazily from the host's cache or the Graph API, storing fetched bitmaps back with the host
 * and then refreshing the list. The hosting activity must implement FacebookPhotoImportListener.
 */
package com.dorvotia.common.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityMain_;
import com.dorvotia.common.interfaces.FacebookPhotoImportListener;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFacebookAlbumSelect extends DialogFragment {

    public static final String KEY_ALBUM = "album";
    private static final String        TAG                   = FragmentFacebookAlbumSelect.class
            .getSimpleName();

    private Typeface                   ralewayRegular;
    private AQuery                     aq;
    private FacebookPhotoImportListener mCallback;

    /**
     * Albums in response order. This list backs the adapter and is indexed by list position in the
     * click handler; entries are only appended, never cleared.
     */
    private ArrayList<FacebookAlbum>   mFacebookAlbum        = new ArrayList<>();
    private ListViewAdapter            mListViewAdapter;
    /**
     * Cover ids with a Graph request in flight, so repeated getView calls for the same album start
     * only one request.
     */
    private Set<String>                mLoadingSet           = new HashSet<>();

    public FragmentFacebookAlbumSelect() {
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_facebook_album_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ralewayRegular = Typeface.createFromAsset(view.getContext().getAssets(),
                "fonts/Raleway-Regular.otf");
        // onViewCreated runs before onActivityCreated, so aq exists by the time parseUserAlbums or
        // the Graph callback use it.
        aq = new AQuery(view);

        aq.id(R.id.tv_title).typeface(ralewayRegular);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            mCallback = (FacebookPhotoImportListener) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException(
                    "Hosting Activity must implement FacebookAlbumListener");
        }

        // Album JSON passed under KEY_ALBUM is parsed directly with no network request. Malformed
        // JSON is only printed, which leaves the list empty and the loading view showing.
        Bundle args = getArguments();
        if (args != null
                && args.containsKey(KEY_ALBUM)) {
            try {
                String albumJson = args.getString(KEY_ALBUM);
                JSONObject data = new JSONObject(albumJson);
                parseUserAlbums(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getUserAlbums();
        }
    }

    private void getUserAlbums() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a current, unexpired token, the user is sent to ActivityMain_ and the host
        // activity is finished.
        if (accessToken != null
                && !accessToken.isExpired()) {

            Bundle parameters = new Bundle();
            // Requests only the fields FacebookAlbum reads; its constructor requires count and
            // name.
            parameters.putString("fields", "id,name,count,cover_photo");
            new GraphRequest(accessToken, "/" + accessToken.getUserId() + "/albums",
                    parameters, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // Graph errors are logged to Crashlytics and show the no-album message. A
                    // missing or empty data array and unparsable JSON show the same message.
                    if (response.getError() != null) {
                        Crashlytics
                                .logException(new RuntimeException(response.getError()
                                        .getErrorMessage()));

                        aq.id(R.id.tv_no_album_found).visible();
                    } else {
                        try {
                            JSONObject respJson = response.getJSONObject();
                            if (respJson != null
                                    && respJson.has("data")) {
                                if (respJson.getJSONArray("data").length() > 0) {
                                    // The raw response goes to the host before parsing, so the
                                    // host receives it even if parsing then fails.
                                    mCallback.onFacebookAlbumReceived(respJson);
                                    parseUserAlbums(respJson);
                                } else {
                                    aq.id(R.id.tv_no_album_found).visible();
                                }
                            } else {
                                aq.id(R.id.tv_no_album_found).visible();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            aq.id(R.id.tv_no_album_found).visible();
                        }
                    }
                }
            }).executeAsync();
        } else {
            Intent intentLogin = new Intent(getActivity(), ActivityMain_.class);
            startActivity(intentLogin);
            getActivity().finish();
        }
    }

    /**
     * Opens FragmentFacebookPhotoSelect for the tapped album, passing its id under album_id. The
     * position indexes mFacebookAlbum directly because the adapter wraps that same list.
     */
    private AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DialogFragment photoSelectFragment = new FragmentFacebookPhotoSelect();

            Bundle args = new Bundle();
            args.putString("album_id",
                    mFacebookAlbum.get(position).id);

            photoSelectFragment.setArguments(args);
            photoSelectFragment.show(getActivity().getFragmentManager(),
                    FragmentFacebookPhotoSelect.class.getSimpleName());
        }
    };

    /**
     * Appends one FacebookAlbum per data entry, so three entries give three rows in order, then
     * attaches the adapter and hides the loading view. A JSONException from any entry stops the
     * loop before the adapter is attached. The view step is skipped while the fragment has no
     * activity, since the adapter needs a Context.
     */
    private void parseUserAlbums(JSONObject respJson) throws JSONException {
        JSONArray dataArray = respJson.getJSONArray("data");
        int length = dataArray.length();
        for (int i = 0; i < length; i++) {
            FacebookAlbum album = new FacebookAlbum(dataArray.getJSONObject(i));
            mFacebookAlbum.add(album);
        }

        Activity activity = getActivity();
        if (activity != null) {
            mListViewAdapter = new ListViewAdapter(activity, 0, mFacebookAlbum);
            aq.id(R.id.lv_album).adapter(mListViewAdapter).itemClicked(oicl);
            aq.id(R.id.lv_loading).gone();
        }
    }

    private class ListViewAdapter extends ArrayAdapter<FacebookAlbum> {

        private LayoutInflater inflater;
        private AQuery aq;

        public ListViewAdapter(Context context, int resource,
                               List<FacebookAlbum> items) {
            super(context, resource, items);
            inflater = LayoutInflater.from(context);
            aq = new AQuery(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated, its views are cached in a ViewHolder tag,
            // and the typeface is applied only at that point.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_facebook_album, parent,
                        false);
                holder = new ViewHolder();
                holder.iv_album_cover = (ImageView) convertView
                        .findViewById(R.id.iv_album_cover);
                holder.tv_album_title = (TextView) convertView
                        .findViewById(R.id.tv_album_title);
                holder.tv_album_title.setTypeface(ralewayRegular);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final FacebookAlbum data = getItem(position);
            holder.tv_album_title.setText(data.title);
            Bitmap cover = getAlbumCoverBitmap(data.coverId, holder.iv_album_cover);
            // Setting null when no cover is ready also clears a cover left over from the recycled
            // row's previous album.
            if (cover != null) {
                holder.iv_album_cover.setImageBitmap(cover);
            } else {
                holder.iv_album_cover.setImageBitmap(null);
            }

            return convertView;
        }

        /**
         * Returns a cover only from the host cache. On a miss, it starts a Graph request for the
         * cover photo's picture URL, records the id as loading and returns null. When the bitmap
         * arrives, onAlbumCoverLoaded stores it and notifyDataSetChanged rebinds the rows, so the
         * next getView finds the cover in the cache.
         */
        private Bitmap getAlbumCoverBitmap(final String id, final ImageView iv) {
            if (id == null) {
                return null;
            }

            if (mCallback.getCoverFromCache(id) != null) {
                return mCallback.getCoverFromCache(id);
            }

            // A request for this id is already pending, and its completion will refresh the list.
            if (mLoadingSet.contains(id)) {
                return null;
            }

            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,created_time,picture");
            GraphRequest request = new GraphRequest(accessToken,
                    "/" + id, parameters, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // Removed first, so a failed or empty response lets a later getView try again.
                    mLoadingSet.remove(id);
                    try {
                        JSONObject respJson = response.getJSONObject();
                        if (respJson != null) {
                            BitmapAjaxCallback callback = new BitmapAjaxCallback() {
                                @Override
                                public void callback(String url, ImageView iv,
                                                     Bitmap bmp, AjaxStatus status) {
                                    // The bitmap is not set on iv here; it reaches the row only
                                    // through the host cache when the list rebinds.
                                    if (bmp
                                            != null) {
                                        mCallback.onAlbumCoverLoaded(id, bmp);
                                        mListViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            };

                            // AQuery's own memory and file caches are turned off, leaving the host
                            // as the only cache, and the image is downsampled toward a 400-pixel
                            // width.
                            callback.url(respJson.getString("picture")).memCache(false)
                                    .fileCache(false).targetWidth(400);
                            aq.id(iv).image(callback);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            request.executeAsync();
            // Added after executeAsync. The completion callback runs later on the main thread, so
            // this add still comes before its remove.
            mLoadingSet.add(id);
            return null;
        }
    }

    /**
     * One album parsed from a Graph album object. A missing id, count or name throws
     * JSONException, while a missing cover_photo leaves coverId as an empty string.
     */
    private static class FacebookAlbum {
        public String id;
        public String title;
        public String coverId;
        public int count;

        public FacebookAlbum(JSONObject json) throws JSONException {
            id = json.getString("id");
            if (json.has("cover_photo")) {
                coverId = json.getJSONObject("cover_photo").getString("id");
            } else {
                coverId = "";
            }
            count = json.getInt("count");
            title = json.getString("name");
        }
    }

    /**
     * Caches a row's child views in its tag so getView skips findViewById on recycled rows.
     */
    private static class ViewHolder {
        public ImageView iv_album_cover;
        public TextView tv_album_title;
    }
}
