package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorvotia.common.fonts.FontFactory;

/**
 * TextView in the font given by the layout's customFont attribute.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontFactory.applyFont(this, attrs);
    }
}
