/*
 * One image size read from a JSON object's source, width and height; getString and getInt throw
 * JSONException when a key is missing.
 */
package com.dorvotia.common.model.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoData {
    public String url;
    public int width;
    public int height;

    public PhotoData(JSONObject object) throws JSONException {
        url = object.getString("source");
        width = object.getInt("width");
        height = object.getInt("height");
    }

}
