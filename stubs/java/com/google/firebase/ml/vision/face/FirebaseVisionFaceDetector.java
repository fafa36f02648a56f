// Stand-in for Firebase ML Vision's face detector (not served): finds skin-tone regions in the
// bitmap and counts those shaped like a face (upright oval with darker eye gaps in the upper half).
package com.google.firebase.ml.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionFaceDetector {
    // The picture is sampled on a grid whose longer side has this many cells.
    private static final int GRID = 128;

    public FirebaseVisionFaceDetector() {
    }

    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        Bitmap bitmap = image.getBitmap();
        return Tasks.call(() -> detect(bitmap));
    }

    static List<FirebaseVisionFace> detect(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int step = Math.max(1, Math.max(w, h) / GRID);
        int gw = w / step;
        int gh = h / step;
        boolean[] skin = new boolean[gw * gh];
        int[] row = new int[w];
        for (int gy = 0; gy < gh; gy++) {
            bitmap.getPixels(row, 0, w, 0, gy * step, w, 1);
            for (int gx = 0; gx < gw; gx++) {
                skin[gy * gw + gx] = isSkin(row[gx * step]);
            }
        }
        return findFaces(skin, gw, gh);
    }

    // Skin chroma range in YCbCr (Chai and Ngan), with a floor on brightness.
    static boolean isSkin(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        double y = 0.299 * r + 0.587 * g + 0.114 * b;
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return Color.alpha(color) > 0 && y > 40 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    static List<FirebaseVisionFace> findFaces(boolean[] skin, int gw, int gh) {
        List<FirebaseVisionFace> faces = new ArrayList<>();
        int[] label = new int[skin.length];
        int[] stack = new int[skin.length];
        int next = 0;
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || label[start] != 0) {
                continue;
            }
            next++;
            int top = 0;
            stack[top++] = start;
            label[start] = next;
            int area = 0;
            int minX = gw, maxX = 0, minY = gh, maxY = 0;
            while (top > 0) {
                int p = stack[--top];
                int x = p % gw;
                int y = p / gw;
                area++;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                int[] around = {x > 0 ? p - 1 : -1, x < gw - 1 ? p + 1 : -1, p - gw, p + gw};
                for (int q : around) {
                    if (q >= 0 && q < skin.length && skin[q] && label[q] == 0) {
                        label[q] = next;
                        stack[top++] = q;
                    }
                }
            }
            if (isFaceShaped(label, next, gw, area, minX, maxX, minY, maxY)) {
                faces.add(new FirebaseVisionFace());
            }
        }
        return faces;
    }

    private static boolean isFaceShaped(int[] label, int id, int gw, int area,
                                        int minX, int maxX, int minY, int maxY) {
        int bw = maxX - minX + 1;
        int bh = maxY - minY + 1;
        float aspect = bh / (float) bw;
        float fill = area / (float) (bw * bh);
        if (bw < 6 || bh < 7 || aspect < 0.9f || aspect > 2.0f || fill < 0.45f || fill > 0.92f) {
            return false;
        }
        // Eyes and brows: cells outside the region lying between its left and right edges.
        int gaps = 0;
        for (int y = minY + bh / 6; y <= minY + bh / 2; y++) {
            int left = -1;
            int right = -1;
            for (int x = minX; x <= maxX; x++) {
                if (label[y * gw + x] == id) {
                    if (left < 0) {
                        left = x;
                    }
                    right = x;
                }
            }
            for (int x = left + 1; x < right; x++) {
                if (label[y * gw + x] != id) {
                    gaps++;
                }
            }
        }
        return gaps >= 2;
    }
}
