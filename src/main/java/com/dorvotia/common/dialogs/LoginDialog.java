/*
 * Presents a frameless, heavily dimmed dialog that holds the Facebook login button and reports the
 * login outcome to the hosting activity through InterfaceLogin. onCreate creates the callback
 * manager. onActivityCreated binds the host and registers the button with that manager.
 * onActivityResult forwards results to the manager so they reach mLoginCallback. Success and error
 * hand off to the host and dismiss the dialog, while cancel keeps it open with changed text.
 */
package com.dorvotia.common.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.dorvotia.common.R;
import com.dorvotia.common.interfaces.InterfaceLogin;
import com.dorvotia.flavor.app.ApplicationMain;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dlg_login)
public class LoginDialog extends DialogFragment {

    private static final String TAG = LoginDialog.class.getSimpleName();

    @ViewById(R.id.txt_title)
    TextView mTitleText;

    @ViewById(R.id.txt_we_need_you_to_connect)
    TextView mWeNeedYouToConnect;

    @ViewById(R.id.txt_dont_worry_nothing_will_show)
    TextView mDontWorry;

    @ViewById(R.id.btn_having_trouble)
    TextView mHavingTroubleButton;

    private InterfaceLogin mCallback;

    private LoginButton mLoginButton;

    private CallbackManager                 mCallbackManager;

    /**
     * Routes the Facebook login outcome: success and error each notify the host and close the
     * dialog, while cancel leaves it showing so the user can retry.
     */
    private FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.e(TAG, "onLoginSuccess");
            mCallback.onLogin(loginResult);
            dismiss();
        }

        @Override
        public void onCancel() {
            showNotAcceptedPrompt();
        }

        @Override
        public void onError(FacebookException exception) {
            Log.e(TAG, "onLoginError");
            mCallback.onError(exception);
            dismiss();
        }
    };

    public static LoginDialog newInstance() {
        return LoginDialog_.builder().build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.BangWithFriends_Dialog);
        // Created here so it already exists when onActivityCreated registers the login button
        // against it.
        mCallbackManager = CallbackManager.Factory.create();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The host must implement InterfaceLogin, since every login outcome is delivered
            // through mCallback; otherwise creation fails with a RuntimeException.
            mCallback = (InterfaceLogin) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException(
                    "hosting Activity must implement InterfaceLogin");
        }

        mLoginButton = (LoginButton) getView().findViewById(R.id.btn_login);
        mLoginButton.setReadPermissions(Arrays.asList(ApplicationMain.FACEBOOK_PERMISSIONS_STRINGS));
        // Setting the fragment makes the Facebook login result arrive in this fragment's
        // onActivityResult rather than only in the activity's.
        mLoginButton.setFragment(this);
        mLoginButton.registerCallback(mCallbackManager, mLoginCallback);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // On versions above ICE_CREAM_SANDWICH the backdrop is dimmed to 95%, nearly hiding the
        // screen behind the dialog.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getWindow().setDimAmount((float) 0.95);
        }
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the callback manager never sees the login result, so
        // mLoginCallback is never called.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @AfterViews
    void initViews() {

    }

    @Click(R.id.btn_having_trouble)
    void havingTrouble() {
        Apptentive.showMessageCenter(getActivity());
    }

    /**
     * Called on cancel: retitles the dialog, explains that Facebook login is required, hides the
     * reassurance text and reveals the help button that opens the Apptentive message center.
     */
    public void showNotAcceptedPrompt() {
        try {

            mTitleText.setText(R.string.FACEBOOK_LOGIN);

            mWeNeedYouToConnect.setText(R.string.we_need_you_to_login_wtih_facebook);

            mDontWorry.setVisibility(View.GONE);

            mHavingTroubleButton.setVisibility(View.VISIBLE);

        } catch (Exception e) {

        }
    }
}
