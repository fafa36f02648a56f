/*
 * Holds cache lifetimes and user picture size defaults, exposing the lifetimes as milliseconds and
 * the sizes as pixels for the device display.
 */
package com.startapp.android.soda.model.metadata;

import android.content.Context;

import com.startapp.android.common.util.DisplayUtils;
import com.startapp.android.soda.SodaContextProvider;
import com.startapp.android.soda.util.ParamEncoder;

public class CacheSettings {

    private long bubbleCacheTTLInMinutes = 60 ;   // 1H
    private long userPictureTTLInMinutes  = 60 ;  // 1H
    /**
     * Sizes are kept in dp; the pixel getters convert them through DisplayUtils.dpToPx on each
     * call.
     */
    private int userImageWidth = 50;
    private int userImageHeight = 50;

    public long getBubbleCacheTTLInMillis() {
        return ParamEncoder.minutesToMillis( bubbleCacheTTLInMinutes );
    }

    public long getUserPictureTTLInMillis() {
        return ParamEncoder.minutesToMillis( userPictureTTLInMinutes );
    }

    public int getUserImageHeightPx() {
        // Uses the shared context from SodaContextProvider, so the provider must hold a context
        // before either pixel getter is called.
        Context context = SodaContextProvider.getContext();
        return DisplayUtils.dpToPx(context, userImageHeight);
    }

    public int getUserImageWidthPx() {
        Context context = SodaContextProvider.getContext();
        return DisplayUtils.dpToPx(context, userImageWidth);
    }

}
