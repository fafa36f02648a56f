/*
 * Shows the privacy policy page in a WebView inside a non-cancellable AlertDialog with a single
 * Agree button. Agreeing stores true in one of two GlobalData_ preferences, chosen by whether the
 * dialog came from picks. That choice is held in the arguments under isFromPicks and copied into a
 * field in onCreateDialog, so it survives recreation. onCreateDialog finds the WebView, and
 * onActivityCreated, which runs after it, loads the page into it.
 */
package com.dorvotia.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvotia.common.R;
import com.dorvotia.common.prefs.GlobalData_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.dlg_privacy_policy)
public class PrivacyPolicyDialog extends DialogFragment {

    @Pref
    GlobalData_ mGlobalData;

    WebView mWebView;
    private Boolean isFromPicks = false;

    /**
     * Built with the builder, so PrivacyPolicyDialog_ sets mGlobalData in onCreate, also when the
     * dialog is recreated; isFromPicks goes in the arguments, which a recreated dialog gets back.
     */
    public static PrivacyPolicyDialog newInstance(Context context, Boolean isFromPicks) {
        // The builder stores the flag in the arguments bundle, and the setter also sets the field
        // at once.
        PrivacyPolicyDialog dialog = PrivacyPolicyDialog_.builder().arg("isFromPicks", isFromPicks).build();
        dialog.setFromPicks(isFromPicks);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the flag back from the arguments on every dialog creation, including after
        // recreation.
        setFromPicks((Boolean) getArguments().getSerializable("isFromPicks"));
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater factory = LayoutInflater.from(getContext());

        // Inflated with no parent because the AlertDialog hosts it as its custom view.
        View root = factory.inflate(R.layout.dlg_privacy_policy, null);
        mWebView = (WebView) root.findViewById(R.id.webview);

        builder.setView(root);

        // If isFromPicks is true, hasShownPrivacyPolicyFromPicks is set to true; if it is false,
        // hasShownPrivacyPolicy is. The tap also closes the dialog.
        builder.setPositiveButton("Agree", (dialogInterface, i) -> {
                    if (getFromPicks()) {
                        mGlobalData.hasShownPrivacyPolicyFromPicks().put(true);
                    } else {
                        mGlobalData.hasShownPrivacyPolicy().put(true);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_privacy_policy, container, false);
        // Blocks the back key, so the dialog closes only through Agree.
        setCancelable(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mWebView is assigned in onCreateDialog, which runs before this method.
        mWebView.loadUrl(getString(R.string.url_privacy_policy));
    }

    public Boolean getFromPicks() {
        return isFromPicks;
    }

    public void setFromPicks(Boolean fromPicks) {
        isFromPicks = fromPicks;
    }
}
