/*
 * Shows the dlg_explain_search layout as a frameless dialog with a half-strength dim behind it.
 * Tapping its root layout closes it.
 */
package com.dorvotia.common.dialogs;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorvotia.common.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.dlg_explain_search)
public class ExplainSearchDialog extends DialogFragment {

    public static ExplainSearchDialog newInstance() {
        return ExplainSearchDialog_.builder().build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BangWithFriends_Dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dim amount is set only on Ice Cream Sandwich or newer; older versions keep the
        // window's default dim.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getWindow().setDimAmount(0.5f);
        }
        return dialog;
    }

    /**
     * The root layout fills the dialog, so a tap anywhere on it acts as the close button.
     */
    @Click(R.id.dlg_root_layout)
    void backgroundClicked() {
        dismiss();
    }

}
