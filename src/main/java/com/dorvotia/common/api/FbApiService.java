/*
 * Finds a user's Facebook profile-picture album and turns its photos into URLs sized for a
 * requested box. huntProfileAlbumId pages through the user's albums to find the album id, then
 * getGalleryUrls requests that album's photos, and both block on the network. requestGalleryUrls
 * and requestSquareGalleryUrls run this work on a new thread and post the result, tagged with the
 * Facebook id, as a ReceivedGalleryUrlsEvent on the shared bus. The instance must come from
 * getInstance, which calls init to build the Retrofit client.
 */
package com.dorvotia.common.api;

import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.ReceivedGalleryUrlsEvent;
import com.dorvotia.common.model.facebook.Albums;
import com.dorvotia.common.model.facebook.PictureList;
import com.dorvotia.common.utils.StringUtils;
import com.dorvotia.flavor.app.ApplicationMain;
import com.dorvotia.flavor.app.ApplicationMain_;
import com.facebook.AccessToken;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FbApiService {

    /**
     * Sent as the fields query value: album lookups need only id, name and type, while photos also
     * carry the sizes and source used to pick a URL.
     */
    private static final String FACEBOOK_ALBUMS_FIELDS = "id,name,type";
    private static final String FACEBOOK_ALBUM_PHOTOS_FIELDS = "id,name,width,height,source";

    private ApplicationMain mApp;
    private FbApi mApi;

    private static FbApiService instance;
    /**
     * Creates and initialises the instance on the first call and returns that same instance
     * afterwards.
     */
    public static FbApiService getInstance(){
        if (instance == null){
            instance = new FbApiService();
            instance.init();
        }
        return instance;
    }

    void init(){
        mApp = ApplicationMain_.getInstance();
        // Reuses the OkHttp client from OkHttpProvider and has Gson decode responses into Albums
        // and PictureList.
        mApi = new Retrofit.Builder()
                .baseUrl(FbApi.ENDPOINT)
                .client(OkHttpProvider.get().getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(FbApi.class);
    }


    /**
     * Makes blocking network calls, so it must run off the main thread. Without a current access
     * token an empty token is sent. The result is an empty list when no album is found or the
     * photo request fails. Otherwise it holds one URL per photo, sized for maxWidth
     * by maxHeight.
     */
    public ArrayList<String> getGalleryUrls(String fbId, int maxWidth, int maxHeight){
        String token = "";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null)
            token = accessToken.getToken();

        String albumId = huntProfileAlbumId(fbId);

        ArrayList<String> urlStrings = new ArrayList<>();

        if (albumId != null) {
            Call<PictureList> callForPictures = mApi.getPictures(albumId, token, FACEBOOK_ALBUM_PHOTOS_FIELDS);
            try {
                // Retrofit returns a null body for a non-success response, which leaves the list
                // empty instead of failing.
                PictureList body = callForPictures.execute().body();
                if (body != null) {
                    for (PictureList.PictureWrapper wrapper : body.pictureWrappers) {
                        String url = wrapper.getSizeMatchedUrl(maxWidth, maxHeight);
                        urlStrings.add(url);
                    }
                }
            } catch (IOException e) {
                Crashlytics.log("NO_ERROR_PAGE");
                Crashlytics.logException(e);
            }
        }
        return urlStrings;
    }

    /**
     * Follows the after cursor page by page until a page reports a profile-picture album id. It
     * returns null when the last page has none or when any request fails.
     */
    public String huntProfileAlbumId(String fbId) {
        String token = "";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null)
            token = accessToken.getToken();

        Call<Albums> call;
        // The first page is requested with a null cursor, so no after parameter is sent.
        call = mApi.getAlbums(fbId, token, null, FACEBOOK_ALBUMS_FIELDS);
        try {
            Albums albumResult = call.execute().body();
            // page through the albums until the profile picture album is found
            while (albumResult != null) {
                String resultAlbumId = albumResult.getProfilePictureAlbumId();
                if (StringUtils.isNotBlank(resultAlbumId)) {
                    return resultAlbumId;
                }
                if (!albumResult.hasNextPage()) {
                    return null;
                }
                call = mApi.getAlbums(fbId, token, albumResult.getAfterCursor(), FACEBOOK_ALBUMS_FIELDS);
                // A null body for a later page ends the loop, and the method returns null.
                albumResult = call.execute().body();
            }
            return null;
        } catch (IOException e) {
            Crashlytics.log("NO_ERROR_PAGE");
            Crashlytics.logException(e);
            return null;
        }
    }

    public void requestGalleryUrls(final String fbId, final int maxWidth, final int maxHeight){
        // Each call starts a new thread and posts the event from it. An empty list is posted when
        // no album was found or a request failed.
        new Thread(new Runnable(){
            @Override
            public void run() {
                ArrayList<String> urlStrings = getGalleryUrls(fbId, maxWidth, maxHeight);
                BusProvider.get().post(new ReceivedGalleryUrlsEvent(fbId, urlStrings));
            }
        }).start();
    }

    public void requestSquareGalleryUrls(final String fbId, final int dimension){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // The one dimension bounds both width and height.
                ArrayList<String> urlStrings = getGalleryUrls(fbId, dimension, dimension);
                BusProvider.get().post(new ReceivedGalleryUrlsEvent(fbId, urlStrings));
            }
        }).start();
    }
}
