/*
 * Shows the frg_loading layout in a frameless dialog that the user cannot close, so only the code
 * that showed it can dismiss it.
 */
package com.dorvotia.common.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.R;

public class LoadingOverlayDialog extends DialogFragment {

    public static LoadingOverlayDialog newInstance() {
        // Takes no arguments and keeps no state, so a plain constructor is enough.
        return new LoadingOverlayDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.BangWithFriends_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog adds the view to its own window.
        return inflater.inflate(R.layout.frg_loading, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Set on the fragment, which applies its own flag to the dialog once the activity is created.
        setCancelable(false);
        return dialog;
    }
}
