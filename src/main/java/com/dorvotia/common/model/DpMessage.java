/*
 * Serializable message payload with title, subtitle, two button labels and their targets, an
 * image, an experiment id, an id and timestamps. Gson reads it from JSON, and toJSON writes it
 * back under the same key names.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DpMessage implements Serializable {
    @SerializedName("subtitle")
    public String subtitle;

    @SerializedName("title")
    public String title;

    @SerializedName("button_title")
    public String button_title;

    @SerializedName("button2_title")
    public String button2_title;

    @SerializedName("created_at")
    public String created_at;

    @SerializedName("image")
    public String image;

    @SerializedName("experiment_id")
    public String experiment_id;

    @SerializedName("target")
    public String target;

    @SerializedName("target2")
    public String target2;

    @SerializedName("id")
    public String id;

    @SerializedName("updated_at")
    public String updated_at;

    public JSONObject toJSON() {
        // Built by hand with org.json rather than Gson, so any new field must also be added here.
        JSONObject obj = new JSONObject();
        try {
            // org.json drops a key whose value is null, so unset fields are absent from the result
            // rather than present as null.
            obj.put("id", id);
            obj.put("title", title);
            obj.put("subtitle", subtitle);
            obj.put("button_title", button_title);
            obj.put("target", target);
            obj.put("button2_title", button2_title);
            obj.put("target2", target2);
            obj.put("image", image);
            obj.put("experiment_id", experiment_id);
            obj.put("created_at", created_at);
            obj.put("updated_at", updated_at);
        } catch (JSONException e) {
            // If a put fails, the object built so far is still returned and the keys after that
            // point are missing.
            e.printStackTrace();
        }
        return obj;
    }
}
