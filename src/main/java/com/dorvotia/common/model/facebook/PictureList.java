/*
 * Gson model of a picture list in which each wrapper holds several sizes of one picture;
 * getSizeMatchedUrl picks the size nearest a requested width and height.
 */
package com.dorvotia.common.model.facebook;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PictureList {

    @SerializedName("data")
    public List<PictureWrapper> pictureWrappers;

    public static class PictureWrapper {
        @SerializedName("images")
        List<Picture> images;

        /**
         * Given a width and height, find the closest width and height resolution
         * and return the url for that photo.
         */
        public String getSizeMatchedUrl(int width, int height) {
            // Example: asking for 100x100 with sizes 120x90 (distance 22) and 200x200 (distance
            // 141) returns the first url. Strict less-than keeps the earliest of tied sizes, and
            // an empty images list makes images.get(0) throw.
            int iMin = 0;
            int distMin = Integer.MAX_VALUE;
            for (int i = 0; i < images.size(); i++) {
                Picture picture = images.get(i);
                int dist = getDistance(width, height, picture.width, picture.height);
                if (dist < distMin) {
                    distMin = dist;
                    iMin = i;
                }
            }
            return images.get(iMin).url;
        }

        private int getDistance(int x1, int y1, int x2, int y2) {
            // Euclidean distance truncated to an int, so two sizes whose distances differ by less
            // than one pixel can tie.
            return (int) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        }
    }


    public static class Picture {
        @SerializedName("source")
        String url;

        @SerializedName("width")
        int width;

        @SerializedName("height")
        int height;
    }
}
