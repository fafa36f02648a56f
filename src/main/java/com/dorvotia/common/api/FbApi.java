/*
 * Retrofit definition of two Graph API GET requests relative to ENDPOINT: a user's albums, paged
 * through the after value, and one album's photos. fields selects the returned properties, and
 * Retrofit leaves out any query parameter passed as null.
 */
package com.dorvotia.common.api;

import com.dorvotia.common.model.facebook.Albums;
import com.dorvotia.common.model.facebook.PictureList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FbApi {

    public static final String ENDPOINT = "https://graph.facebook.com/";

    @GET("{fb_id}/albums")
    Call<Albums> getAlbums(@Path("fb_id") String fbId,
                             @Query("access_token") String access,
                             @Query("after") String after,
                             @Query("fields") String fields);

    @GET("{album_id}/photos")
    Call<PictureList> getPictures(@Path("album_id") String albumId,
                             @Query("access_token") String access,
                             @Query("fields") String fields);
}
