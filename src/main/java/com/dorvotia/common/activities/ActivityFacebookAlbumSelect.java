/*
 * Lists the signed-in Facebook user's photo albums and opens a photo picker for the album tapped.
 * onCreate calls getUserAlbums, which starts a Facebook login when there is no usable token;
 * onActivityResult then either closes the screen or tries again. With a token, a Graph API request
 * fetches the albums one page at a time, and parseUserAlbums appends each page's non-empty albums
 * to mFacebookAlbum and rebinds the list. Each row asks the Graph API for its cover picture and
 * draws it with Glide, using mLoadingSet and a view tag to limit and route those requests. Tapping
 * a row shows FragmentFacebookPhotoSelect with that album's id.
 */
package com.dorvotia.common.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.fragment.FragmentFacebookPhotoSelect;
import com.dorvotia.flavor.app.ApplicationMain;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.EActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class ActivityFacebookAlbumSelect extends Activity {

    /**
     * Holds the albums from every page loaded so far, in order. The adapter is built over this
     * same list, so a row position is also an index here, which the click listener relies on.
     */
    private ArrayList<FacebookAlbum> mFacebookAlbum = new ArrayList<>();
    /**
     * Cover ids whose Graph request is still in flight. A row that asks for an id already in this
     * set starts no second request.
     */
    private Set<String> mLoadingSet = new HashSet<>();
    private Typeface ralewayRegular;

    private ListViewAdapter mListViewAdapter;
    private AQuery aq;
    /**
     * Created only when a login is started, just before onActivityResult reads it.
     */
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_facebook_album_select);
        ralewayRegular = ResourcesCompat.getFont(this, R.font.raleway_regular);
        aq = new AQuery(this);
        aq.id(R.id.tv_title).typeface(ralewayRegular);
        getUserAlbums();
    }

    private void getUserAlbums() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no token or an expired one, the screen starts a login and returns. Albums are
        // loaded later from onActivityResult if the login succeeds.
        if(accessToken == null || accessToken.isExpired()) {
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(ApplicationMain.FACEBOOK_PERMISSIONS_STRINGS));
            return;
        }
        Bundle bundle = new Bundle();
        // Only these album fields are fetched. cover_photo may be absent, and count is used to
        // skip empty albums.
        bundle.putString("fields", "id,name,count,cover_photo");
        GraphRequest request = new GraphRequest(accessToken,
                "/" + accessToken.getUserId() + "/albums",
                bundle,
                HttpMethod.GET,
                response -> {
                    // An error response, a body with no "data", an empty first page and a parse
                    // failure all show the "no album found" label.
                    if(response.getError() != null) {
                        Crashlytics.logException(new RuntimeException(response.getError().getErrorMessage()));
                        aq.id(R.id.tv_no_album_found).visible();
                    }else {
                        try {
                            JSONObject json = response.getJSONObject();
                            if(json != null && json.has("data")) {
                                if(json.getJSONArray("data").length() > 0) {
                                    parseUserAlbums(json);
                                    // Further albums come a page at a time, each handled by this
                                    // same callback.
                                    GraphRequest next = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                                    if (next != null) {
                                        // The next-page request gets no callback of its own, so
                                        // the current one is copied onto it. Each page is then
                                        // parsed and can chain to the page after it.
                                        next.setCallback(response.getRequest().getCallback());
                                        next.executeAsync();
                                    }
                                }else {
                                    aq.id(R.id.tv_no_album_found).visible();
                                }
                            }else {
                                aq.id(R.id.tv_no_album_found).visible();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            aq.id(R.id.tv_no_album_found).visible();
                        }
                    }
        });
        request.executeAsync();
    }

    /**
     * Throws JSONException when an album lacks id, count or name. The callback catches it and
     * shows the empty label. For a page whose counts are 5, 0 and 3, two albums are added. A new
     * adapter is built over the whole list for each page, so after page two the list shows the
     * albums from both pages.
     */
    private void parseUserAlbums(JSONObject json) throws JSONException {
        JSONArray jsa = json.getJSONArray("data");
        int len = jsa.length();
        for(int i = 0;i < len;i++) {
            JSONObject data = jsa.getJSONObject(i);
            if(data.getInt("count") > 0) mFacebookAlbum.add(new FacebookAlbum(data));
        }
        mListViewAdapter = new ListViewAdapter(this,0, mFacebookAlbum);
        // oicl is a field set when the activity is constructed, so it already exists here.
        aq.id(R.id.lv_album).adapter(mListViewAdapter).itemClicked(oicl);
        aq.id(R.id.lv_loading).gone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that the callback manager handles are acted on. A cancelled login closes
        // the screen, and a successful one reloads the albums.
        if(mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            if(resultCode == RESULT_CANCELED) {
                finish();
            }else if(resultCode == RESULT_OK) {
                getUserAlbums();
            }
        }
    }

    /**
     * The resource id passed to super is not used, because getView inflates item_facebook_album
     * itself.
     */
    private class ListViewAdapter extends ArrayAdapter<FacebookAlbum> {

        private LayoutInflater inflater;
        private AQuery aq;

        public ListViewAdapter(Context context, int resource, List<FacebookAlbum> objects) {
            super(context, resource, objects);
            this.inflater = LayoutInflater.from(context);
            aq = new AQuery(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated once and its views are kept in a ViewHolder tag. Recycled rows
            // reuse those views without looking them up again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_facebook_album, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iv_album_cover = convertView.findViewById(R.id.iv_album_cover);
                viewHolder.tv_album_title = convertView.findViewById(R.id.tv_album_title);
                viewHolder.tv_album_title.setTypeface(ralewayRegular);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            FacebookAlbum item = getItem(position);
            viewHolder.tv_album_title.setText(item.title);
            // A recycled row drops the cover it showed and remembers which cover it waits for.
            Glide.clear(viewHolder.iv_album_cover);
            // The tag is stored under the R.id.iv_album_cover key, so the cover callback can check
            // whether this row still shows the same album.
            viewHolder.iv_album_cover.setTag(R.id.iv_album_cover, item.coverId);
            getAlbumCoverBitmap(item.coverId, viewHolder.iv_album_cover);
            return convertView;
        }

        /**
         * Returns null on every path. The cover reaches the row asynchronously through Glide. A
         * null coverId starts no request.
         */
        private Bitmap getAlbumCoverBitmap(final String coverId, final ImageView imageView) {
            if(coverId == null) return null;
            if(mLoadingSet.contains(coverId)) return null;
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Bundle bundle = new Bundle();
            bundle.putString("fields", "id,created_time,picture");
            GraphRequest request = new GraphRequest(accessToken,
                    "/" + coverId,
                    bundle,
                    HttpMethod.GET,
                    response -> {
                        // The id is removed before parsing, so a later getView can request this
                        // cover again even if the response cannot be parsed.
                        mLoadingSet.remove(coverId);
                        try {
                            JSONObject json = response.getJSONObject();
                            if (json != null) {
                                String picture = json.getString("picture");
                                // Glide is not started for an activity that is finishing, nor for a
                                // row that was bound to another album meanwhile.
                                if (!isFinishing() && coverId.equals(imageView.getTag(R.id.iv_album_cover))) Glide.with(ActivityFacebookAlbumSelect.this).load(picture).asBitmap().into(imageView);
                            }
                        }catch (JSONException ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    });
            request.executeAsync();
            // The id is marked as in flight only after the request is queued.
            mLoadingSet.add(coverId);
            return null;
        }

    }

    private static class ViewHolder {
        public TextView tv_album_title;
        public ImageView iv_album_cover;
    }

    /**
     * position indexes mFacebookAlbum directly. The album id is passed to the photo picker under
     * the "album_id" key.
     */
    private AdapterView.OnItemClickListener oicl = (parent, view, position, id) -> {
        DialogFragment newFragment = new FragmentFacebookPhotoSelect();
        Bundle bundle = new Bundle();
        bundle.putString("album_id", mFacebookAlbum.get(position).id);
        newFragment.setArguments(bundle);
        newFragment.show(getFragmentManager(), FragmentFacebookPhotoSelect.class.getSimpleName());
    };

    /**
     * Built from one entry of the albums response. coverId becomes "" when the entry has no
     * cover_photo.
     */
    private static class FacebookAlbum {
        public String id;
        public int count;
        public String title;
        public String coverId;

        public FacebookAlbum(JSONObject json) throws JSONException {
            id = json.getString("id");
            if(json.has("cover_photo")) coverId = json.getJSONObject("cover_photo").getString("id");
            else coverId = "";
            count = json.getInt("count");
            title = json.getString("name");
        }

    }
}
