/*
 * Shows a full-screen, black, non-cancellable dialog built from the dlg_location_alert layout. Its
 * one button opens ActivityWebView on a fixed help page and then dismisses the dialog; no other
 * code in this class closes it. showFragment creates and shows the dialog in one step, tagged with
 * the class's simple name.
 */
package com.dorvotia.common.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityWebView;
import com.dorvotia.common.views.FontButton;

public class LocationAlertDialog extends DialogFragment {

    public static final String url_location_how = "http://www.app.example/location-turn-on-android";

    @Override
    public Dialog onCreateDialog(Bundle instate){
        // setStyle is called before super.onCreateDialog builds the dialog, so the full-screen
        // theme applies to it.
        super.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        Dialog dialog = super.onCreateDialog(instate);
        // Requesting no title must happen before content is set, and the view from onCreateView is
        // added only later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black);
        // Together with setCancelable(false), this blocks both outside taps and the back key.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    public static LocationAlertDialog showFragment(FragmentManager manager) {
        LocationAlertDialog dialog = new LocationAlertDialog();
        // Because of this tag, findFragmentByTag with the simple class name returns the shown
        // dialog.
        dialog.show(manager, LocationAlertDialog.class.getSimpleName());
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_location_alert, container, false);
        findViews(view);
        setCancelable(false);
        return view;
    }

    private void findViews(View parentView){
        // The cast requires btn_location_how in the layout to be a FontButton; any other view type
        // throws ClassCastException.
        FontButton btnLocationHow = (FontButton) parentView.findViewById(R.id.btn_location_how);
        btnLocationHow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextScreen = new Intent(getActivity(), ActivityWebView.class);
                // The page address travels as the extra under the key key_url.
                nextScreen.putExtra("key_url", url_location_how);
                getActivity().startActivity(nextScreen);
                // Replaces the default activity transition with fade in and fade out.
                getActivity().overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out);
                LocationAlertDialog.this.dismiss();
            }
        });
    }
}
