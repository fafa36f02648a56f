/*
 * Shows a full-screen intro dialog with a transparent window background that closes only when the
 * user taps its root layout. The tap dismisses the dialog and saves has_shown_supercharge_intro as
 * true in the pref_name shared preferences. onViewCreated sets up the view helper and click
 * listener, and onActivityCreated, which runs after it, applies the fonts.
 */
package com.dorvotia.common.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.dorvotia.common.R;

public class DialogFragmentSuperchargeIntro extends DialogFragment {
    private AQuery aq;

    /**
     * Only the root layout is wired to this listener; the single case needs no break because it is
     * the last one.
     */
    private View.OnClickListener ocl = v -> {
        switch (v.getId()) {
            case R.id.rl_root:
                DialogFragmentSuperchargeIntro.this.dismiss();
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                getActivity().getSharedPreferences("pref_name", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("has_shown_supercharge_intro", true)
                        .apply();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogFragment);
        // Back presses and outside taps don't close the dialog, so the root tap is the only way
        // out this class provides.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Clears the window's default background so transparent parts of the layout show what lies
        // behind the dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_fragment_supercharge_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        aq = new AQuery(view);

        aq.id(R.id.rl_root).clicked(ocl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Typeface typefaceRaleway = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);
        aq.id(R.id.tv_title).typeface(typefaceRaleway);
        aq.id(R.id.tv_desc_01).typeface(typefaceRaleway);
        aq.id(R.id.tv_desc_02).typeface(typefaceRaleway);
        aq.id(R.id.tv_desc_03).typeface(typefaceRaleway);
        aq.id(R.id.tv_bot).typeface(typefaceRaleway);

        Typeface typefaceSteady = ResourcesCompat.getFont(getActivity(), R.font.steady);
        aq.id(R.id.tv_supercharge).typeface(typefaceSteady);
    }
}
