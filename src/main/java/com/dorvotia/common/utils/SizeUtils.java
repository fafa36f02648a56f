/*
 * Computes screen-relative pixel sizes once, in the static initializer, from the application
 * context's resources and screen size, and exposes them as public static fields that views such as
 * ChatHeaderView and ChatItemView read directly. Most sizes are fixed fractions of screen height
 * and a few are fractions of width. Every value is set the first time the class is touched, so
 * ApplicationMain.getAppContext() must already return a context by then.
 */
package com.dorvotia.common.utils;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.Log;

import com.dorvotia.common.R;
import com.dorvotia.flavor.app.ApplicationMain;

public class SizeUtils {

    public static float DENSITY;

    /**
     * Final, so the static block assigns it exactly once, from the measured screen width.
     */
    public static final int WIDTH;
    public static int HEIGHT;

    public static int ACTIONBAR_HEIGHT;

    private static Point mScreenSize;

    public static int PROFILE_IMAGE_SIZE;
    public static int MINI_PROFILE_IMAGE_SIZE;
    public static int PARTY_BADGE_IMAGE_SIZE;
    public static int CHAT_IMAGE_SIZE;
    public static int INVITE_FRIENDS_IMAGE_SIZE;

    public static int NAME_TEXT_SIZE;
    public static int FRIENDS_TEXT_SIZE;

    public static int HANDLE_HEIGHT;
    public static int HANDLE_VERTICAL_PADDING;

    public static int PROFILE_SWIPE_UP;
    public static int PROFILE_SWIPE_DOWN;

    public static int GALLERY_HORZIONTAL_MARGIN;

    public static int LOADING_VIEW_WIDTH;

    static {
        Resources res = ApplicationMain.getAppContext().getResources();

        DENSITY = res.getDisplayMetrics().density;

        ACTIONBAR_HEIGHT = res.getDimensionPixelSize(R.dimen.actionbar_height);

        // get screen size
        mScreenSize = AndroidUtils.getScreenSize(ApplicationMain.getAppContext());
        HEIGHT = mScreenSize.y;
        WIDTH = mScreenSize.x;
        Log.d("ScreenSize", " = " + mScreenSize);

        // profile and chat images
        PROFILE_IMAGE_SIZE = (int) (mScreenSize.y * .40f);
        // Each cast truncates toward zero; on a 1920-pixel-tall screen this gives 192, and
        // CHAT_IMAGE_SIZE below gives 384.
        MINI_PROFILE_IMAGE_SIZE = (int) (mScreenSize.y * .10f);
        PARTY_BADGE_IMAGE_SIZE = (int) (mScreenSize.y * 0.15f);
        CHAT_IMAGE_SIZE = (int) (mScreenSize.y * .20f);
        INVITE_FRIENDS_IMAGE_SIZE = (int) (mScreenSize.x * 0.36f);

        // text
        NAME_TEXT_SIZE = (int) (mScreenSize.y * 0.026f);
        // Truncation drops the fraction: 1920 × 0.014 = 26.88 becomes 26.
        FRIENDS_TEXT_SIZE = (int) (mScreenSize.y * 0.014f);

        HANDLE_HEIGHT = (int) (mScreenSize.y * 0.16f);
        // On a 1920-pixel-tall screen with a 168-pixel action bar, swipe up is 960 - 168 = 792 and
        // swipe down is 960.
        PROFILE_SWIPE_UP = mScreenSize.y/2 - ACTIONBAR_HEIGHT;
        PROFILE_SWIPE_DOWN = mScreenSize.y/2;

        HANDLE_VERTICAL_PADDING = (int) (mScreenSize.y * 0.035f);

        // This horizontal margin is scaled from screen height, not width.
        GALLERY_HORZIONTAL_MARGIN = (int) (mScreenSize.y * 0.015f);

        LOADING_VIEW_WIDTH = (int) (mScreenSize.x * 0.7f);
    }
}
