/*
 * Shows a full-screen, non-cancelable intro dialog on a transparent window; tapping its root view
 * dismisses it and stores has_shown_crush_intro as true in the "pref_name" preferences. When the
 * arguments carry positive X and Y offsets, the crush icon and arrow margins are moved relative to
 * those screen offsets. Setup is spread over the lifecycle: style in onCreate, window and layout
 * in onCreateView, click binding in onViewCreated, fonts and positioning in onActivityCreated.
 */
package com.dorvotia.common.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.dorvotia.common.R;

public class DialogFragmentDownCrushIntro extends DialogFragment {

    private static final String TAG = "DialogFragmentDownCrushIntro";
    private AQuery aq;

    /**
     * Pixel offsets read from the arguments; positioning happens only when both are greater than
     * 0.
     */
    public static final String KEY_OFFSET_X = "key_offset_x";
    public static final String KEY_OFFSET_Y = "key_offset_y";

    /**
     * Shared by rl_root and iv_crush, but only rl_root has a case, so a tap on iv_crush does
     * nothing here.
     */
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_root:
                    dismiss();
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pref_name", Context.MODE_PRIVATE);
                    // commit() writes the flag synchronously before the click handler returns.
                    sharedPreferences.edit().putBoolean("has_shown_crush_intro", true).commit();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogFragment);
        // Back presses and outside touches cannot close the dialog; the root tap is the way out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fully transparent window, so only the inflated layout draws over the host.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.dialog_fragment_down_crush_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        aq = new AQuery(view);
        aq.id(R.id.rl_root).clicked(ocl);
        aq.id(R.id.iv_crush).clicked(ocl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Regular Raleway is set on the title, description and bottom text.
        Typeface typeface = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);
        aq.id(R.id.tv_title).typeface(typeface);
        aq.id(R.id.tv_desc).typeface(typeface);
        aq.id(R.id.tv_bot).typeface(typeface);

        Bundle args = getArguments();
        if (args != null) {
            // Missing keys default to 0, which skips all positioning below.
            int offsetX = args.getInt(KEY_OFFSET_X, 0);
            int offsetY = args.getInt(KEY_OFFSET_Y, 0);

            // position the crush icon and arrow relative to the given on-screen offsets
            if (offsetX > 0 && offsetY > 0) {
                float scale = getActivity().getResources()
                        .getDisplayMetrics().density;

                // 48 dp in pixels: at density 3.0 this is 144.
                int adjustmentHeight = Math.round(48 * scale);

                // The icon's top margin becomes offsetY minus 48 dp: offsetY 500 at density 2.0
                // gives 500 - 96 = 404.
                ViewGroup.LayoutParams layoutParams = aq.id(R.id.iv_crush).getView().getLayoutParams();
                // Margins can only be set when the parent gives MarginLayoutParams; otherwise the
                // view stays where the layout placed it.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, offsetY - adjustmentHeight,
                            0, 0);
                    // Setting the params again makes the view take the new margins.
                    aq.id(R.id.iv_crush).getView().setLayoutParams(layoutParams);
                }

                // The arrow also gets offsetX minus 100 dp as left margin: offsetX 400 at density
                // 2.0 gives 400 - 200 = 200, with the same top margin as the icon.
                ViewGroup.LayoutParams layoutParams1 = aq.id(R.id.iv_arrow).getView().getLayoutParams();
                if (layoutParams1 instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams1).setMargins(offsetX - Math
                                    .round(100 * scale), offsetY - adjustmentHeight,
                            0, 0);
                    aq.id(R.id.iv_arrow).getView().setLayoutParams(layoutParams1);
                }
            }
        }
    }
}
