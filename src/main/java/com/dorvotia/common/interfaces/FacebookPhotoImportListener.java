/*
 * Callbacks for importing photos: one reports a selected photo, one passes raw album JSON, and two
 * handle album cover bitmaps keyed by album id, one reading a cover from a cache and one reporting
 * a loaded cover.
 */
package com.dorvotia.common.interfaces;

import android.graphics.Bitmap;

import com.dorvotia.common.model.facebook.Photo;

import org.json.JSONObject;

public interface FacebookPhotoImportListener {
    public void onPhotoSelected(Photo photo);
    public void onFacebookAlbumReceived(JSONObject albumData);
    public Bitmap getCoverFromCache(String albumId);
    public void onAlbumCoverLoaded(String albumId, Bitmap bitmap);
}
