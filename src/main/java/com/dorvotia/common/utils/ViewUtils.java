package com.dorvotia.common.utils;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    public static void setSquareViewDimens(View view, int size) {
        setViewDimens(view, size, size);
    }

    /**
     * The view must already have layout params, as views inflated into a parent do.
     */
    public static void setViewDimens(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * The view's bounds in screen coordinates, comparable with MotionEvent raw coordinates. A new
     * RectF every call, so callers may change it.
     */
    public static RectF getViewBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static boolean isPointInsideRect(float x, float y, RectF rect) {
        return rect.contains(x, y);
    }

    /**
     * x and y are screen (raw) coordinates.
     */
    public static boolean isPointInsideView(float x, float y, View view) {
        return isPointInsideRect(x, y, getViewBounds(view));
    }

    public static int boolToVisOrGone(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }
}
