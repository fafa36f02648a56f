package com.dorvotia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorvotia.common.fonts.FontFactory;

/**
 * Button in the font given by the layout's customFont attribute.
 */
public class FontButton extends Button {

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontFactory.applyFont(this, attrs);
    }
}
