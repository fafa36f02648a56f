/*
 * Startup screen that turns a stored Facebook or AccountKit credential into a server token, loads
 * the user's settings and purchase state, and then hands off to ActivityDailyPick_ with any
 * deep-link parameters. onResume drives the flow: a found credential goes through
 * checkIfLoginNeeded to getAccessToken, whose reply starts both loadUserPreferences and
 * getPurchases; no credential opens a login screen for a result. An age error from authenticate
 * opens a birthday dialog, and a saved birthday restarts the token exchange. The fields
 * accessToken, facebookId, mLoginType and mDob carry state between these steps and their retries,
 * and every dialog is shown only while the activity is resumed.
 */
package com.dorvotia.common.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.api.Api;
import com.dorvotia.common.api.BwfApiNextService;
import com.dorvotia.common.api.BwfApiV3Provider;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.app.Constant;
import com.dorvotia.common.dialogs.AgeVerificationDialog;
import com.dorvotia.common.model.FriendsWrapper;
import com.dorvotia.common.model.User;
import com.dorvotia.common.utils.ProductFlavor;
import com.dorvotia.flavor.activity.LoginActivity2;
import com.dorvotia.flavor.activity.LoginActivity_;
import com.dorvotia.flavor.util.Config;
import com.facebook.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EActivity(R.layout.activity_main)
public class ActivityMain extends AppCompatActivity implements InternetConnectivityListener {
    /**
     * Tags the login activity launched by openLoginScreen so onActivityResult can tell its result
     * apart.
     */
    private static final int REQUEST_CODE_LOGIN = 100;

    /**
     * Picks the mime type getAccessToken sends with the credential.
     */
    enum LoginType { FACEBOOK, ACCOUNT_KIT };
    
    @Bean BwfApiV3Service mApi;
    @Bean BwfApiNextService mNextApi;
    @ViewById(R.id.tv_message) TextView mMessage;
    @ViewById(R.id.pb_loading) ProgressBar pbLoading;

    String facebookId;
    private AgeVerificationDialog mAgeDialog;
    /**
     * Deep-link query values kept by onCreate and passed as extras to the next screen; stays null
     * when the activity was not opened by a link.
     */
    private Bundle mForwardBundle;
    /**
     * True between onResume and onPause; each dialog method and the connectivity listener return
     * early when it is false.
     */
    private boolean mIsResumed = false;
    /**
     * Lets a repeated 403 show the dialog with the server's exception text instead of the first,
     * plain prompt.
     */
    private boolean mBirthdayPromptShown = false;
    /**
     * Last network error dialog, kept so a new one or onPause can dismiss it.
     */
    private Dialog mNetworkErrorDialog;
    /**
     * Birthday last picked in the age dialog, kept so RETRY_BIRTHDAY can resend it.
     */
    private String mDob;
    private InternetAvailabilityChecker mInternetAvailabilityChecker;
    /**
     * Set when connectivity drops, so only a recovery after a drop recreates the activity.
     */
    private boolean isInternetWasDisabled = false;
    private FirebaseAnalytics fa;
    String accessToken;
    /**
     * The kind of credential accessToken holds, so a repeated token exchange sends it as the same kind.
     */
    private LoginType mLoginType;

    private boolean isFirstAuthenticate = true;

    /**
     * Retry codes passed to showNetworkErrorDialog; its positive button picks the step to repeat
     * from them.
     */
    private final int RETRY_TOKEN = 1;
    private final int RETRY_BIRTHDAY = 2;
    private final int RETRY_PURCHASES = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fa = FirebaseAnalytics.getInstance(this);

        Amplitude.getInstance()
                .initialize(this, getString(R.string.amplitude_api_key))
                .enableForegroundTracking(getApplication());
        // A null state means a fresh start; after rotation or recreate() the state is non-null, so
        // app_launch is logged once per real launch.
        if (savedInstanceState == null) {
            logAppLaunch();
        }

        // handle if we got here through some application link
        String action = getIntent().getAction();
        Uri data = getIntent().getData();

        // Only a VIEW intent that carries a URI counts as a deep link.
        if (action != null && action.equals(Intent.ACTION_VIEW) && data != null) {
            // log appsflyer data.
            AppsFlyerLib.getInstance().sendDeepLinkData(this);

            // handle forward params.
            mForwardBundle = new Bundle();
            String discount = data.getQueryParameter("d");
            // d, t and p are forwarded only when the value appears in the matching Constant list;
            // any other value is dropped without notice.
            if (discount != null && Arrays.asList(Constant.DISCOUNT).contains(discount)) {
                mForwardBundle.putString("d", discount);
            }
            String type = data.getQueryParameter("t");
            if (type != null && Arrays.asList(Constant.TYPE).contains(type)) {
                mForwardBundle.putString("t", type);
            }
            String period = data.getQueryParameter("p");
            if (period != null && Arrays.asList(Constant.PERIOD).contains(period)) {
                mForwardBundle.putString("p", period);
            }
            String target = data.getQueryParameter("target");
            // target is forwarded as given, with no list to check it against.
            if (target != null) {
                mForwardBundle.putString("target", target);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;

        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
        // Registered on every resume and removed in onPause, so the listener is held only while
        // resumed.
        mInternetAvailabilityChecker.addInternetConnectivityListener(this);

        AccessToken fToken = AccessToken.getCurrentAccessToken();
        com.facebook.accountkit.AccessToken aToken = AccountKit.getCurrentAccessToken();

        // An AccountKit token is checked first and used without an expiry check; a Facebook token
        // is used only when it has not expired.
        if (aToken != null) {
            facebookId = aToken.getAccountId();
            accessToken = aToken.getToken();
            checkIfLoginNeeded(LoginType.ACCOUNT_KIT);
        } else if (fToken != null && !fToken.isExpired()){
            accessToken = fToken.getToken();
            facebookId = fToken.getUserId();
            checkIfLoginNeeded(LoginType.FACEBOOK);
        } else {
            // Returning from the login screen resumes this activity again, so the token check
            // above reruns with the new credential.
            openLoginScreen();
        }
    }

    @Override
    protected void onPause() {
        mIsResumed = false;
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
        // Undoes the registration made in onResume.
        mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN) {
            // exit app in cancel mode
            if (resultCode == Activity.RESULT_CANCELED) {
                // Backing out of login closes the app's entry screen instead of looping back to
                // login; any other result falls through to onResume.
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @UiThread
    public void checkIfLoginNeeded(LoginType loginType) {
        fa.setUserProperty("id", facebookId);
        fa.setUserId(facebookId);
        getAccessToken(loginType);
        setAppsFlyerUser();
    }

    private void openLoginScreen() {
        // Only the DOWN flavor can use LoginActivity2, and only when Datastore allows the new
        // login; every other case opens LoginActivity_.
        if (Config.FLAVOR == ProductFlavor.DOWN) {
            if (Datastore.getInstance().getCanUseNewLogin()) {
                startActivityForResult(new Intent(this, LoginActivity2.class), REQUEST_CODE_LOGIN);
            } else {
                startActivityForResult(new Intent(this, LoginActivity_.class), REQUEST_CODE_LOGIN);
            }
        } else {
            startActivityForResult(new Intent(this, LoginActivity_.class), REQUEST_CODE_LOGIN);
        }
        overridePendingTransition(R.anim.act_fade_in,R.anim.act_fade_out);
    }

    private void getAccessToken(LoginType loginType) {
        // The mime type tells the server whether accessToken is a Facebook token or an AccountKit
        // code.
        String mime = loginType == LoginType.FACEBOOK ? "application/down.facebook_token" : "application/down.account_kit_authorization_code";
        // Saved so updateBirthday and the RETRY_TOKEN button can repeat the exchange with the same
        // kind of credential.
        mLoginType = loginType;

        mNextApi.fetchJWTToken(mime, accessToken, response -> {
            // When the body is null, nothing further runs and no dialog is shown.
            if (response.body() != null) {
                // The JWT goes into mApi's headers before loadUserPreferences and getPurchases
                // call it; both run side by side from here.
                mApi.addHeader(response.body().getJwtToken());
                getSharedPreferences("pref_name", MODE_PRIVATE).edit().putString("bwf_token", response.body().getJwtToken()).apply();
                getSharedPreferences("pref_name", MODE_PRIVATE).edit().putString("user_id", facebookId).apply();
                loadUserPreferences();
                getPurchases();
            }

            return null;
        });
    }

    private void loadUserPreferences() {
        // getSettings and authenticate block, so they run off the UI thread. Views and dialogs are
        // touched only inside runOnUiThread.
        AsyncTask.execute(() -> {
            User mUser = mApi.getSettings();
            if (mUser == null) {
                // At most one answered authenticate attempt per activity instance. A second empty
                // settings result logs out of both providers and returns to login.
                if (isFirstAuthenticate) {
                    isFirstAuthenticate = false;
                    Response<ResponseBody> response = mApi.authenticate();
                    if (response == null) {
                        // The request failed; its retry repeats the token exchange and this attempt.
                        isFirstAuthenticate = true;
                        runOnUiThread(() -> showNetworkErrorDialog(getString(R.string.network_error_message), RETRY_TOKEN));
                    } else if (response.errorBody() != null) {
                        runOnUiThread(() -> parseErrorWhenAuthenticate(response.errorBody()));
                    } else {
                        loadUserPreferences();
                    }
                } else {
                    LoginManager.getInstance().logOut();
                    AccountKit.logOut();
                    openLoginScreen();
                    ActivityMain.this.finish();
                }
                return;
            }
            // Stores sweetsRemaining for later screens before the UI work is queued.
            getSharedPreferences("pref_name", MODE_PRIVATE).edit().putInt("sweet_like_count", mUser.sweetsRemaining).apply();

            runOnUiThread(() -> {
                boolean hasSubscription = false;

                // A null subscriptionUntil means no subscription.
                if (mUser.subscriptionUntil == null) {
                    Datastore.getInstance().setHasSubscription(hasSubscription);
                } else {
                    String endDate = mUser.subscriptionUntil;
                    StringBuilder sb = new StringBuilder(endDate);
                    // Removes the last colon so the offset fits the ZZ pattern; for example an end
                    // of ...T10:00:00+02:00 becomes ...T10:00:00+0200.
                    sb.deleteCharAt(endDate.lastIndexOf(':'));
                    endDate = sb.toString();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");

                    Date currentDate = new Date();
                    Date endSubscriptionDate = new Date();
                    try {
                        endSubscriptionDate = dateFormat.parse(endDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    hasSubscription = endSubscriptionDate.after(currentDate);
                    Datastore.getInstance().setHasSubscription(hasSubscription);
                }

                JSONObject data = new JSONObject();
                try {
                    data.put("gender", mUser.gender);
                    data.put("name", mUser.name);
                    data.put("premium", hasSubscription);
                    // Records whether the session came from AccountKit rather than Facebook.
                    data.put("accountKitUser", AccountKit.getCurrentAccessToken() != null);
                    AnalyticsManager.INSTANCE.sendUserProperties(facebookId, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(ActivityMain.this, ActivityDailyPick_.class);
                // Extras are added only when at least one deep-link value survived the checks in
                // onCreate.
                if (mForwardBundle != null && !mForwardBundle.isEmpty()) {
                    intent.putExtras(mForwardBundle);
                }
                // Finishing first removes this screen from the back stack, so Back from the daily
                // pick does not return here.
                finish();
                startActivity(intent);
                overridePendingTransition(R.anim.act_fade_in,R.anim.act_fade_out);
            });
        });
    }

    /**
     * Reads the authenticate error body and chooses between the age dialog, a logout, or doing
     * nothing.
     */
    private void parseErrorWhenAuthenticate(ResponseBody body) {
        try {
            JSONObject error = new JSONObject(new String(body.bytes()));
            // A body with none of exception, a true error flag, code or stack is ignored, leaving
            // the user on the loading screen.
            if (!error.has("exception") && !(error.has("error") && error.getBoolean("error")) && !error.has("code") && !error.has("stack")) {
                return;
            } else {
                // If code is missing, getInt throws JSONException, which the catch below turns
                // into the server error dialog.
                int errorCode = error.getInt("code");
                if (errorCode == 403) {
                    AnalyticsManager.INSTANCE.sendAnalyticsEvent(this, "age_validation_needed");
                    // A dialog is shown only while resumed and when none is showing, so repeated
                    // errors do not stack dialogs.
                    if (mIsResumed && (mAgeDialog == null || !mAgeDialog.isShowing())) {
                        // The first 403 shows the plain prompt; later 403s pass the server's
                        // exception text, which error.getString requires to be present.
                        if (!mBirthdayPromptShown) {
                            mAgeDialog = AgeVerificationDialog.newInstance(errorCode);
                            mAgeDialog.setCallback(mAgeDialogCallback);
                            mAgeDialog.show(getSupportFragmentManager(), AgeVerificationDialog.class.getSimpleName());
                            mBirthdayPromptShown = true;
                        } else {
                            mAgeDialog = AgeVerificationDialog.newInstance(errorCode, error.getString("exception"));
                            mAgeDialog.setCallback(mAgeDialogCallback);
                            mAgeDialog.show(getSupportFragmentManager(), AgeVerificationDialog.class.getSimpleName());
                        }
                    }
                } else if (errorCode == 412) {
                    AnalyticsManager.INSTANCE.sendAnalyticsEvent(this, "age_validation_needed");
                    if (mIsResumed && (mAgeDialog == null || !mAgeDialog.isShowing())) {
                        mAgeDialog = AgeVerificationDialog.newInstance(errorCode);
                        mAgeDialog.setCallback(mAgeDialogCallback);
                        mAgeDialog.show(getSupportFragmentManager(), AgeVerificationDialog.class.getSimpleName());
                    }
                } else {
                    // Any other code signs out of both providers and sends the user back to login.
                    LoginManager.getInstance().logOut();
                    AccountKit.logOut();
                    openLoginScreen();
                    ActivityMain.this.finish();
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            showServerErrorDialog(e.getMessage());
        }
    }

    private void getPurchases() {
        // Runs beside loadUserPreferences after the token exchange; its result only sets the
        // supercharge flag in Datastore.
        BwfApiV3Provider.getBwfApiV3(accessToken)
                .getPurchases(facebookId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A reply with an error body is ignored and leaves the flag as it was.
                        if (response.errorBody() == null) {
                            try {
                                JSONObject purchasesObject = new JSONObject(new String(response.body().bytes()));
                                if (purchasesObject.has("supercharge")) {
                                    JSONObject superChargeObject = purchasesObject.getJSONObject("supercharge");
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                                    Date currentDate = new Date();
                                    // valid_until is parsed as given with the ZZ pattern; a
                                    // ParseException goes to the server error dialog below.
                                    Date endSubscriptionDate = dateFormat.parse(superChargeObject.getString("valid_until"));
                                    Datastore.getInstance().setHasSupercharge(endSubscriptionDate.after(currentDate));
                                } else {
                                    // A reply with no supercharge object clears the flag.
                                    Datastore.getInstance().setHasSupercharge(false);
                                }
                            } catch (IOException | JSONException | ParseException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                showServerErrorDialog(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Retrying reruns only this request, not the token exchange.
                        showNetworkErrorDialog(getString(R.string.network_error_message), RETRY_PURCHASES);
                    }
                });
    }

    /**
     * Sends the chosen birthday to the user update endpoint as {"user":{"dob":...}}, identified by
     * facebookId and the provider token in the query string.
     */
    private void updateBirthday(String dob) {
        String url;
        // The SWEET flavor also sends is_sweet_app_user=1.
        if (Config.FLAVOR == ProductFlavor.SWEET) {
            url = String.format("%susers/fb%s/update?fb_access_token=%s&is_sweet_app_user=1", Api.SERVER, facebookId, accessToken);
        } else {
            url = String.format("%susers/fb%s/update?fb_access_token=%s", Api.SERVER, facebookId, accessToken);
        }
        JSONObject params = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            user.put("dob", dob);
            params.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(params.toString(), Consts.UTF_8);
        AsyncHttpClient client = new AsyncHttpClient();
        client.put(this, url, entity, "application/json", new BaseJsonHttpResponseHandler<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JSONObject response) {
                // A successful birthday update restarts the token exchange, with the same kind of
                // credential, which re-runs authenticate with the new date.
                getAccessToken(mLoginType);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, JSONObject errorResponse) {
                // Retrying resends mDob, the value last picked in the dialog.
                Crashlytics.logException(throwable);
                showNetworkErrorDialog(getString(R.string.network_error_message), RETRY_BIRTHDAY);
            }

            @Override
            public JSONObject parseResponse(String rawJsonData, boolean isFailure) {
                // A body that is not JSON gives null to the handlers after being logged.
                try {
                    return new JSONObject(rawJsonData);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                }

                return null;
            }
        });
    }

    private AgeVerificationDialog.AgeDialogCallback mAgeDialogCallback = new AgeVerificationDialog.AgeDialogCallback() {
        @Override
        public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
            // Month, day and year with no zero padding, taken as the dialog passes them;
            // monthOfYear 3, dayOfMonth 7 and year y give "3/7/y".
            mDob = String.format("%d/%d/%d", monthOfYear, dayOfMonth, year);
            updateBirthday(mDob);
        }
    };

    /**
     * Shows a modal retry dialog whose positive button repeats the step named by retry and whose
     * negative button closes the activity.
     */
    private void showNetworkErrorDialog(String message, int retry) {
        if (!mIsResumed) return;
        // Only one network error dialog is kept open at a time.
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }

        Dialog dialog = new Dialog(this, R.style.Theme_GeneralCustomDialog);
        dialog.setContentView(R.layout.dialog_error);

        View.OnClickListener clickListener = view -> {
            // Dismissed before the retry runs, so a retry that fails again can open a fresh
            // dialog.
            dialog.dismiss();
            switch (view.getId()) {
                case R.id.tv_positive:
                    if (retry == RETRY_TOKEN) {
                        getAccessToken(mLoginType);
                    } else if (retry == RETRY_BIRTHDAY) {
                        updateBirthday(mDob);
                    } else if (retry == RETRY_PURCHASES) {
                        getPurchases();
                    }
                    break;
                case R.id.tv_negative:
                    ActivityMain.this.finish();
                    break;
            }
        };

        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        title.setText(R.string.network_error_title);

        title = (TextView) dialog.findViewById(R.id.tv_message);
        title.setText(message);

        dialog.findViewById(R.id.tv_negative).setOnClickListener(clickListener);
        dialog.findViewById(R.id.tv_positive).setOnClickListener(clickListener);
        dialog.findViewById(R.id.tv_neutral).setVisibility(View.GONE);
        // Neither Back nor an outside tap closes it, so the user must pick retry or exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Kept so onPause and the next error can dismiss it.
        mNetworkErrorDialog = dialog;
    }

    /**
     * Same dialog as showNetworkErrorDialog, but its retry repeats sendNewUserEvent with the same
     * arguments.
     */
    private void showNetworkErrorDialogGetUser(String message, String bwfAccessToken, boolean isNewUser) {
        if (!mIsResumed) return;
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }

        Dialog dialog = new Dialog(this, R.style.Theme_GeneralCustomDialog);
        dialog.setContentView(R.layout.dialog_error);

        View.OnClickListener clickListener = view -> {
            dialog.dismiss();
            switch (view.getId()) {
                case R.id.tv_positive:
                    sendNewUserEvent(bwfAccessToken, isNewUser);
                    break;
                case R.id.tv_negative:
                    ActivityMain.this.finish();
                    break;
            }
        };

        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        title.setText(R.string.network_error_title);

        title = (TextView) dialog.findViewById(R.id.tv_message);
        title.setText(message);

        dialog.findViewById(R.id.tv_negative).setOnClickListener(clickListener);
        dialog.findViewById(R.id.tv_positive).setOnClickListener(clickListener);
        dialog.findViewById(R.id.tv_neutral).setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mNetworkErrorDialog = dialog;
    }

    /**
     * Shows a modal dialog with fixed server error text whose only button closes the activity. It
     * is not stored in mNetworkErrorDialog, so onPause does not dismiss it.
     */
    private void showServerErrorDialog(String message) {
        if (!mIsResumed) return;
        Dialog dialog = new Dialog(this, R.style.Theme_GeneralCustomDialog);
        dialog.setContentView(R.layout.dialog_error);

        View.OnClickListener clickListener = view -> {
            dialog.dismiss();
            ActivityMain.this.finish();
        };

        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        title.setText(R.string.server_error_title);

        title = (TextView) dialog.findViewById(R.id.tv_message);
        title.setText(R.string.server_error_message);

        dialog.findViewById(R.id.tv_negative).setVisibility(View.GONE);
        dialog.findViewById(R.id.tv_positive).setVisibility(View.GONE);
        dialog.findViewById(R.id.tv_neutral).setOnClickListener(clickListener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Fetches the user record and logs new_user_created when isNewUser is set; bwfAccessToken is
     * only carried into the retry dialog.
     */
    private void sendNewUserEvent(String bwfAccessToken, boolean isNewUser) {
        BwfApiV3Provider.getBwfApiV3(accessToken)
                .getUserById(facebookId, facebookId)
                .enqueue(new Callback<FriendsWrapper>() {
                    @Override
                    public void onResponse(Call<FriendsWrapper> call, Response<FriendsWrapper> response) {
                        // A reply with an error body logs nothing and shows no dialog.
                        if (response.errorBody() == null) {
                            if (isNewUser) {
                                AnalyticsManager.INSTANCE.sendAnalyticsEvent(ActivityMain.this, "new_user_created");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FriendsWrapper> call, Throwable t) {
                        showNetworkErrorDialogGetUser(getString(R.string.network_error_message), bwfAccessToken, isNewUser);
                    }
                });
    }

    private void logAppLaunch() {
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(this, "app_launch");
    }

    private void setAppsFlyerUser() {
        AppsFlyerLib.getInstance().setCustomerUserId(facebookId);
    }

    /**
     * Called by the connectivity checker only while registered between onResume and onPause.
     */
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        if (!mIsResumed) return;
        if (!isConnected) {
            // Going offline swaps the spinner for the offline message.
            pbLoading.setVisibility(View.GONE);
            mMessage.setVisibility(View.VISIBLE);
            isInternetWasDisabled = true;
        } else {
            if (isInternetWasDisabled) {
                isInternetWasDisabled = false;
                // Recreating reruns onCreate with saved state, so app_launch is not logged again,
                // and the new instance resumes and restarts the whole token flow.
                ActivityMain.this.recreate();
            }
        }
    }
}
