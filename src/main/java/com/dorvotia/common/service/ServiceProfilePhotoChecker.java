/*
 * Checks which photo URLs of each friend in a FriendList actually serve an image and stores the
 * outcome per Facebook id in the private preferences file "profile_photo". onCreate empties that
 * file, onStartCommand takes the list from the intent and starts a thread running mRunnable, and
 * mRunnable probes every URL with a HEAD request, writes one entry per friend and then stops the
 * service. Each value is a JSON object whose "url" array lists the working URLs, or an empty
 * string when none work. mFriendList is shared between the main thread and the worker thread.
 */
package com.dorvotia.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.FriendList;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service is used to check whether the profile photos
 * of Facebook friends are not empty/broken.
 * <p>
 * The results of this check will be stored in SharedPreferences
 * by the key of [facebook_id].
 */
public class ServiceProfilePhotoChecker extends Service {

    private static final String TAG = ServiceProfilePhotoChecker.class.getSimpleName();
    public static final String KEY_FRIEND_LIST = "friend_list";

    private FriendList mFriendList;
    private SharedPreferences mProfilePhotoData;
    private Map<String, ArrayList<String>> mPhotoMap = new HashMap<>();

    @Override
    public void onCreate() {

        mProfilePhotoData = getSharedPreferences("profile_photo", Context.MODE_PRIVATE);
        // Clearing on creation means the file only holds results written since this service
        // instance started; commit writes synchronously.
        mProfilePhotoData.edit().clear().commit();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        if (intent != null) {

            final Bundle bundle = intent.getExtras();

            if (bundle != null) {

                final Serializable serializable = bundle.getSerializable(KEY_FRIEND_LIST);

                if (serializable != null) {

                    try {
                        // Each start replaces the list and launches another thread, and a thread
                        // reads the field when it runs, so it may see a later list.
                        mFriendList = (FriendList) serializable;

                        new Thread(mRunnable).start();
                    } catch (final ClassCastException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // If the process is killed, the service is not restarted to finish the check.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            if (mFriendList == null) {
                return;
            }

            if(mFriendList.friends == null) {
                return;
            }

            for (final Friend friend : mFriendList.friends) {

                final String id = friend.fbId;
                ArrayList<String> photoUrls = friend.photoUrls;

                // Falls back to URLs parsed from the friend's comma separated list when the list
                // field is empty.
                if (photoUrls == null || photoUrls.size() == 0) {
                    photoUrls = friend.retrievePhotoUrlsFromCommaSeparatedList();
                }

                if (photoUrls == null || photoUrls.size() == 0) {
                    // An empty string marks a friend with no photos, the same value stored when
                    // every URL fails.
                    mProfilePhotoData.edit().putString(id, "").commit();
                    continue;
                }

                final JSONObject jsonObject = new JSONObject();
                final JSONArray jsonArray = new JSONArray();

                for (final String photoUrl : photoUrls) {

                    HttpURLConnection conn = null;

                    try {

                        URL url = new URL(photoUrl);

                        conn = (HttpURLConnection) url.openConnection();
                        // HEAD fetches only the headers, enough to read the status and content
                        // type without downloading the image.
                        conn.setRequestMethod("HEAD");
                        conn.connect();

                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                            final String content = conn.getContentType();
                            // A null content type is rejected, while an empty one or any type
                            // containing "image" counts as a working photo.
                            if (content != null && (content.isEmpty() || content.contains("image"))) {
                                jsonArray.put(photoUrl);
                            }
                        }

                    } catch (final MalformedURLException e) {
                        e.printStackTrace();

                    } catch (final IOException e) {
                        e.printStackTrace();

                    } finally {

                        if (conn != null) {
                            conn.disconnect();
                        }
                    }

                }

                if (jsonArray.length() > 0) {
                    try {

                        jsonObject.put("url", jsonArray);

                        mProfilePhotoData.edit().putString(id, jsonObject.toString()).commit();

                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    mProfilePhotoData.edit().putString(id, "").commit();
                }
            }

            // Only reached after the loop; the early returns above leave the service running.
            stopSelf();
        }
    };
}
