/*
 * Gson model of one page of photo albums: the data list plus paging cursors.
 * getProfilePictureAlbumId scans the page for the profile album. hasNextPage and getAfterCursor
 * tell a caller whether there is a next page and which cursor fetches it.
 */
package com.dorvotia.common.model.facebook;

import com.dorvotia.common.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Albums {

    private static final String PROFILE_ALBUM_NAME = "Profile Pictures";
    private static final String PROFILE_ALBUM_TYPE = "profile";

    @SerializedName("data")
    List<Album> albumList;

    @SerializedName("paging")
    Page page;

    public static class Album {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("type")
        public String type;
    }

    public static class Page {
        @SerializedName("next")
        public String next;

        @SerializedName("cursors")
        public Cursor cursor;

        public static class Cursor {
            @SerializedName("before")
            public String before;

            @SerializedName("after")
            public String after;
        }
    }

    /**
     * Return profile picture album id.
     */
    public String getProfilePictureAlbumId() {
        // A null album list yields null; otherwise the first album that matches both type and name
        // wins.
        if (albumList != null) {
            for (Album a : albumList) {
                // Both checks are exact and case-sensitive, so an album named "profile pictures"
                // is skipped.
                if (a.type.equals(PROFILE_ALBUM_TYPE) && a.name.equals(PROFILE_ALBUM_NAME)) {
                    return a.id;
                }
            }
        }
        return null;
    }

    public boolean hasNextPage() {
        // Paging depends only on a non-blank after cursor; the next URL is never consulted.
        return page != null && page.cursor != null && StringUtils.isNotBlank(page.cursor.after);
    }

    public String getAfterCursor() {
        // Returns null rather than a blank cursor when there is no next page.
        return hasNextPage() ? page.cursor.after : null;
    }

}
