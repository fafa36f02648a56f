/*
 * Shows a single Facebook login screen with a terms link. Tapping login registers mLoginCallback
 * on the LoginManager singleton and starts a read-permission login, whose result returns through
 * onActivityResult into mCallbackManager. On success with a token, it tags Firebase Analytics with
 * the Facebook user id and finishes with RESULT_OK. Cancel and error reveal a card with a message.
 * fa, aq and mCallbackManager are all set in onCreate, which must run before any click or callback
 * uses them.
 */
package com.dorvotia.flavor.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.androidquery.AQuery;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityWebView;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.flavor.app.ApplicationMain;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

public class LoginActivity2 extends AppCompatActivity {

    private static final String TAG = LoginActivity2.class.getSimpleName();

    private CallbackManager mCallbackManager;
    private FirebaseAnalytics fa;
    private AQuery aq;


    /**
     * Both clickable views share this listener, which branches on the view id.
     */
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_tos) {
                Intent intent = new Intent(LoginActivity2.this, ActivityWebView.class);
                intent.putExtra("key_url", "http://app.example/terms");
                startActivity(intent);
                overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out);
            } else if (id == R.id.tv_login) {
                AnalyticsManager.INSTANCE.sendAnalyticsEvent(LoginActivity2.this, "fb_login_clicked");
                // Registering just before each login ties the singleton's result to this
                // activity's callback manager.
                LoginManager.getInstance().registerCallback(mCallbackManager, mLoginCallback);
                LoginManager.getInstance().
                        logInWithReadPermissions(LoginActivity2.this, Arrays.asList(ApplicationMain.FACEBOOK_PERMISSIONS_STRINGS));
                overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out);
            }
        }
    };


    private FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AnalyticsManager.INSTANCE.sendAnalyticsEvent(LoginActivity2.this, "fb_login_succeded");
            AccessToken at = loginResult.getAccessToken();
            // With no token the activity neither finishes nor shows the card.
            if (at != null) {
                fa.setUserId(at.getUserId());
                fa.setUserProperty("id", at.getUserId());

                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onCancel() {
            AnalyticsManager.INSTANCE.sendAnalyticsEvent(LoginActivity2.this, "fb_login_cancelled");
            // Cancel shows a fixed message, while onError puts the exception text into the same
            // card.
            aq.id(R.id.tv_canceled).text(R.string.we_need_you_to_login_with_facebook);
            aq.id(R.id.card_canceled).visible();
        }

        @Override
        public void onError(FacebookException e) {
            AnalyticsManager.INSTANCE.sendAnalyticsEvent(LoginActivity2.this, "fb_login_error");
            aq.id(R.id.tv_canceled).text(e.getMessage());
            aq.id(R.id.card_canceled).visible();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_2);

        Typeface raleway_regular = ResourcesCompat.getFont(this, R.font.raleway_regular);
        Typeface raleway_bold = ResourcesCompat.getFont(this, R.font.raleway_bold);

        aq = new AQuery(this);
        aq.id(R.id.tv_desc).typeface(raleway_regular);
        aq.id(R.id.tv_login).typeface(raleway_bold).clicked(ocl);
        aq.id(R.id.tv_footnote).typeface(raleway_regular);
        aq.id(R.id.tv_footnote_2).typeface(raleway_regular);
        aq.id(R.id.tv_tos).typeface(raleway_regular).clicked(ocl);

        aq.id(R.id.tv_canceled).typeface(raleway_regular);

        fa = FirebaseAnalytics.getInstance(this);
        mCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This event is sent on every resume, including returns from the login and terms screens.
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(this, "fb_login_clicked");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to super only when the callback manager is missing or does not consume
        // it.
        if (mCallbackManager == null || !mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
