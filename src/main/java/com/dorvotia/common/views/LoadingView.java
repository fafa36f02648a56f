package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorvotia.common.R;

/**
 * Loading page of the card pagers: the cross-fading logo above a label (txt_loadingview).
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.vw_loading, this);
    }
}
