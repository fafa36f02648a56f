/*
 * Maps small integer font codes to Raleway typefaces loaded from font resources, keeping each one
 * in a static field once it is loaded so later calls return the same object. applyFont reads the
 * customFont attribute from a view's layout attributes and, unless the value is SYS_DEFAULT,
 * passes it to getTypeface and sets the result on the view. getTypeface throws for any code
 * without a matching case, including SYS_DEFAULT itself, so callers must filter that value out
 * first, as applyFont does.
 */
package com.dorvotia.common.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorvotia.common.R;

public class FontFactory {

    /**
     * SYS_DEFAULT (0) is the value applyFont falls back to when customFont is absent; it has no
     * case in getTypeface, so passing it there throws.
     */
    public static final int SYS_DEFAULT                 = 0;
    public static final int RALEWAY_REGULAR             = 1;
    public static final int RALEWAY_MEDIUM              = 2;
    public static final int RALEWAY_SEMIBOLD            = 3;
    public static final int RALEWAY_BOLD                = 4;
    public static final int RALEWAY_LIGHT               = 5;

    /**
     * Static cache, one field per code: null until the first request for that code, then reused
     * for every later request whatever Context is passed.
     */
    static Typeface ralewayRegular;
    static Typeface ralewayMedium;
    static Typeface ralewaySemiBold;
    static Typeface ralewayBold;
    static Typeface ralewayLight;

    /**
     * The context is only used when the requested typeface is not cached yet; after the first load
     * of a code, later calls for that code ignore it.
     */
    public static Typeface getTypeface(Context context, int font) {
        Typeface typeface = null;
        switch (font) {
            case RALEWAY_REGULAR:
                if (ralewayRegular == null) {
                    ralewayRegular = ResourcesCompat.getFont(context, R.font.raleway_regular);
                }
                typeface = ralewayRegular;
                break;
            case RALEWAY_SEMIBOLD:
                if (ralewaySemiBold == null) {
                    ralewaySemiBold = ResourcesCompat.getFont(context, R.font.raleway_semibold);
                }
                typeface = ralewaySemiBold;
                break;
            case RALEWAY_MEDIUM:
                if (ralewayMedium == null) {
                    ralewayMedium = ResourcesCompat.getFont(context, R.font.raleway_medium);
                }
                typeface = ralewayMedium;
                break;
            case RALEWAY_LIGHT:
                if (ralewayLight == null) {
                    ralewayLight = ResourcesCompat.getFont(context, R.font.raleway_light);
                }
                typeface = ralewayLight;
                break;
            case RALEWAY_BOLD:
                if (ralewayBold == null) {
                    ralewayBold = ResourcesCompat.getFont(context, R.font.raleway_bold);
                }
                typeface = ralewayBold;
                break;
            default:
                break;
        }

        // A null typeface here means the code matched no case: for example font 0 or 6 falls to
        // default, leaves typeface null, and throws.
        if (typeface != null) {
            return typeface;
        } else {
            throw new RuntimeException("Error: you must copy any fonts used to the res/font directory");
        }
    }

    /**
     * Sets the font that the layout names in customFont (one of the RALEWAY_* values); without it
     * the view keeps the system font.
     */
    public static void applyFont(TextView view, AttributeSet attrs) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.FontView);
        int font = a.getInt(R.styleable.FontView_customFont, SYS_DEFAULT);
        // The attribute value is already copied into font, so the TypedArray can be recycled
        // before the typeface is looked up.
        a.recycle();
        if (font != SYS_DEFAULT) {
            view.setTypeface(getTypeface(view.getContext(), font));
        }
    }
}
