/*
 * Carries a bubble's display fields and impression URL. It is built from BubbleDetails or rebuilt
 * from a Parcel, and is also Serializable. sendImpression sends the impression request at most
 * once per instance. The sent flag is written to the parcel, so a copy rebuilt from it keeps that
 * state. getKeywords looks up MetaData by id on each call instead of storing the keywords.
 */
package com.startapp.android.soda.bubbles;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.startapp.android.common.util.Logger;
import com.startapp.android.soda.SodaContextProvider;
import com.startapp.android.soda.util.ParamEncoder;
import com.startapp.android.soda.model.BubbleDetails;
import com.startapp.android.soda.model.metadata.MetaData;

import java.io.Serializable;
import java.util.List;

public class SodaBubble implements Parcelable, Serializable {
    private static final String TAG = "SodaBubble";
    private String id;
    private String title;
    private String description;
    private String icon;
    private String category;
    private int priority;
    private String impressionUrl;
    private boolean impressionSent = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    public SodaBubble(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        icon = in.readString();
        category = in.readString();
        priority = in.readInt();
        impressionUrl = in.readString();
        // 1 means the impression was already sent.
        impressionSent = (in.readInt() == 1 ? true : false);
    }

    /**
     * Copies the details' fields; impressionSent starts false.
     */
    public SodaBubble(BubbleDetails bubbleDetails) {
        id = bubbleDetails.getId();
        title = bubbleDetails.getTitle();
        description = bubbleDetails.getDescription();
        icon = bubbleDetails.getIcon();
        category = bubbleDetails.getCategory();
        priority = bubbleDetails.getPriority();
        impressionUrl = bubbleDetails.getImpressionUrl();
    }

    public String getBubbleId() {
        return id;
    }

    public String getBubbleTitle() {
        return title;
    }

    public String getBubbleDescription() {
        return description;
    }

    public String getBubbleIcon() {
        return icon;
    }

    public String getBubbleCategory() {
        return category;
    }

    public int getBubblePriority() {
        return priority;
    }

    public List<String> getKeywords() {
        return MetaData.getInstance().getKeywords(getBubbleId());
    }

    /**
     * This function must be called when bubble is shown, to send tracking impression report.
     */
    public void sendImpression() {
        // The flag is set before the null check, so a bubble with no impression URL also counts as
        // sent, and later calls only log.
        if (!impressionSent) {
            impressionSent = true;
            if (impressionUrl != null) {
                Logger.log(TAG, Log.DEBUG, "Sending Impression for [" + this.id + "]");
                // The bubble holds no context of its own, so the shared one from
                // SodaContextProvider is used.
                Context context = SodaContextProvider.getContext();
                ParamEncoder.sendRequest(context, impressionUrl);
            }
        }
        else {
            Logger.log(TAG, Log.DEBUG, "Already sent impression for [" + this.id + "]");
        }
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(category);
        dest.writeInt(priority);
        dest.writeString(impressionUrl);
        // Written as 1 or 0 and decoded by the Parcel constructor.
        dest.writeInt(impressionSent ? 1 : 0);
    }

    public static final Parcelable.Creator<SodaBubble> CREATOR = new Parcelable.Creator<SodaBubble>() {
        public SodaBubble createFromParcel(Parcel in) {
            return new SodaBubble(in);
        }

        public SodaBubble[] newArray(int size) {
            return new SodaBubble[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out the impression URL and the sent flag.
        return "SodaBubble{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", icon='" + icon + '\'' +
                ", category='" + category + '\'' +
                ", priority=" + priority +
                '}';
    }
}
