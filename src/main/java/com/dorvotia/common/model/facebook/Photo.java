/*
 * Builds a photo from org.json: url comes from the "picture" key, and each entry of "images"
 * becomes one PhotoData, kept in array order. A missing key or a wrong type raises JSONException
 * out of the constructor.
 */
package com.dorvotia.common.model.facebook;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photo {

    public ArrayList<PhotoData> urls;
    public String url;

    public Photo(JSONObject object) throws JSONException {
        url = object.getString("picture");
        urls = new ArrayList<>();
        JSONArray images = object.getJSONArray("images");
        int imageCount = images.length();
        for (int i = 0; i < imageCount; i++) {
            urls.add(new PhotoData(images.getJSONObject(i)));
        }
    }
}
