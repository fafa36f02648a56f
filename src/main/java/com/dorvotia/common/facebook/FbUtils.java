/*
 * Builds profile-picture URLs for the Graph picture endpoint. The square variants pass one size as
 * both width and height, and one of them first reads the access token from private shared
 * preferences.
 */
package com.dorvotia.common.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class FbUtils {



    public static String getSquareProfileUrl(Context context, String id, int size){
        SharedPreferences getPrefs = context.getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        String accessToken = getPrefs.getString("bwf_token", "");
        return getProfilePicUrl(accessToken,id, size, size);
    }

    public static String getProfilePicUrlWithToken(String accessToken, String fbId, int size){
        return getProfilePicUrl(accessToken,fbId, size, size);
    }

    public static String getProfilePicUrl(String accessToken, String fbId, int sizeX, int sizeY){
        // Example: id 42, sizeX 100, sizeY 50 gives height=50 and width=100 in the query, followed
        // by the token.
        return "https://graph.facebook.com/v2.11/"+fbId+"/picture?height="+sizeY+"&width="+sizeX+"&access_token="+accessToken;
    }



}
