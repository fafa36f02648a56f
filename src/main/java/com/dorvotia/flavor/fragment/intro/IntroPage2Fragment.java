/*
 * Inflates frg_intro_page_2 without attaching it and keeps no fields, listeners or state.
 */
package com.dorvotia.flavor.fragment.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.R;

/**
 * Intro page 2: a picture and its caption.
 */
public class IntroPage2Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container only supplies layout params; attaching is left to the fragment manager.
        return inflater.inflate(R.layout.frg_intro_page_2, container, false);
    }
}
