/*
 * Shows the frg_loading layout as a fragment's whole content.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.R;

public class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return inflater.inflate(R.layout.frg_loading, container, false);
        } catch (InflateException e) {
            return null;
        }
    }
}
