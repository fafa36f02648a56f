/*
 * Hosts the intro pager and two login routes: Facebook through a hidden LoginButton, and phone
 * number through Account Kit. It finishes with RESULT_OK once either route yields a user. On
 * resume the login buttons start shifted down and paging is locked. A delayed bus event, which
 * this activity receives only while registered between onResume and onPause, then slides the
 * buttons up, fades in the indicator and unlocks paging. Results from both SDKs come back through
 * onActivityResult. An Account Kit token is sent to the server, and the status code decides
 * between the add-info fragment and finishing. Connectivity changes show or hide a no-internet
 * popup.
 */
package com.dorvotia.flavor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.api.BwfApiNextService;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.api.ErrorType;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.IntroStartAnimationEvent;
import com.dorvotia.common.fragment.FragmentAddInfo;
import com.dorvotia.common.views.DisableableViewPager;
import com.dorvotia.common.views.ErrorPopupView;
import com.dorvotia.flavor.app.ApplicationMain;
import com.dorvotia.flavor.fragment.intro.IntroPage1Fragment_;
import com.dorvotia.flavor.fragment.intro.IntroPage2Fragment;
import com.dorvotia.flavor.fragment.intro.IntroPage3Fragment;
import com.dorvotia.flavor.fragment.intro.IntroPage4Fragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.ui.SkinManager;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.otto.Subscribe;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.androidannotations.annotations.res.IntegerRes;

@EActivity(R.layout.act_intro)
public class LoginActivity extends FragmentActivity implements FragmentAddInfo.FragmentAddInfoListener, InternetConnectivityListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Tags the Account Kit screen's request so onActivityResult can recognise its result. The
     * field is public and not final, so reassigning it changes which results are matched.
     */
    public static int APP_REQUEST_CODE = 99;

    /**
     * Becomes true only when the start animation event arrives, so each resume before that repeats
     * the hidden-buttons setup.
     */
    private boolean mShownAnimation;
    /**
     * Records a disconnect so that a later reconnect hides only the no-internet popup this
     * activity showed; a connect with no prior disconnect leaves any other popup in place.
     */
    private boolean isInternetWasDisabled = false;

    private FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // If the user refused the gender permission during this login, the partial session is
            // logged out and a dialog explains why, so the next tap on the Facebook button starts
            // a fresh request.
            if (loginResult.getRecentlyDeniedPermissions().contains("user_gender")) {
                LoginManager.getInstance().logOut();
                showGenderAlert();
            } else {
                AnalyticsManager.INSTANCE.sendAnalyticsEvent(LoginActivity.this, "fb_login_succeeded");
                onFacebookLogin(loginResult);
            }
        }

        @Override
        public void onCancel() {
            AnalyticsManager.INSTANCE.sendAnalyticsEvent(LoginActivity.this, "fb_login_canceled");
        }

        @Override
        public void onError(FacebookException error) {
            AnalyticsManager.INSTANCE.sendAnalyticsEvent(LoginActivity.this, "fb_login_error");
            error.printStackTrace();

            // Shows the Facebook error popup and logs the exception through handleError.
            handleError(ErrorType.FACEBOOK, error);
        }
    };

    @Bean
    BwfApiV3Service mApi;
    @Bean
    BwfApiNextService mNewApi;

    @ViewById(R.id.btn_invisible_facebook_login)
    LoginButton mLoginButton;
    @ViewById(R.id.error_popup_view)
    ErrorPopupView mErrorPopupView;
    @ViewById(R.id.fl_loading)
    FrameLayout mLoadingView;
    @ViewById(R.id.viewpager)
    DisableableViewPager mViewPager;
    @ViewById(R.id.indicator)
    CirclePageIndicator mIndicator;
    @ViewById(R.id.cnt_start_login_button)
    LinearLayout mStartLoginButtonContainer;

    /**
     * Pixel offset the login button container starts at before onIntroStartAnimationEvent animates
     * it back to 0.
     */
    @DimensionPixelSizeRes(R.dimen.logo_translation_y)
    int LOGO_TRANSLATION_Y;
    @IntegerRes(R.integer.intro_start_animation_slide_duration)
    int INTRO_SLIDE_DURATION;

    /**
     * Created in initViews; onActivityResult forwards to it, so it relies on the views having been
     * bound first.
     */
    CallbackManager mCallbackManager;
    Adapter mAdapter;
    private InternetAvailabilityChecker mInternetAvailabilityChecker;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Amplitude.getInstance().logEvent("funnel_000_login_activity_shown");
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // This check is in onResumeFragments, so the setup repeats on every resume until the
        // delayed event is actually received.
        if (!mShownAnimation) {
            showIntroStartAnimation();
        }
    }

    private void showIntroStartAnimation() {
        // Paging stays locked until the indicator fade ends in onIntroStartAnimationEvent.
        mViewPager.setPagingEnabled(false);
        // Start with the login buttons moved down and the indicator hidden

        ViewHelper.setTranslationY(mStartLoginButtonContainer, LOGO_TRANSLATION_Y);
        ViewHelper.setAlpha(mIndicator, 0);
        // The event reaches onIntroStartAnimationEvent only if this activity is still registered
        // on the bus when it is posted; otherwise mShownAnimation stays false and the next resume
        // retries.
        postIntroStartAnimationEvent();
    }

    /**
     * AndroidAnnotations posts this call to the main thread after 1500 ms instead of running it
     * immediately.
     */
    @UiThread(delay = 1500)
    void postIntroStartAnimationEvent() {
        BusProvider.get().post(new IntroStartAnimationEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.get().register(this);

        // The listener is added here and removed in onPause, so popups change only while the
        // activity is in the foreground.
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
        mInternetAvailabilityChecker.addInternetConnectivityListener(this);
    }

    @Override
    public void onPause() {
        BusProvider.get().unregister(this);

        mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        super.onPause();
    }

    @AfterViews
    void initViews() {
        // Drop the default window background
        getWindow().setBackgroundDrawable(null);

        positionErrorPopupView();
        mAdapter = new Adapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(3); // Keeps all intro pages in memory
        mIndicator.setViewPager(mViewPager);

        // The callback is registered on the hidden button, so startLoginWithFacebook's
        // performClick ends in mLoginCallback once onActivityResult hands the result to
        // mCallbackManager.
        mCallbackManager = CallbackManager.Factory.create();
        mLoginButton.setReadPermissions(Arrays.asList(ApplicationMain.FACEBOOK_PERMISSIONS_STRINGS));
        mLoginButton.registerCallback(mCallbackManager, mLoginCallback);
    }

    @Click(R.id.btn_start_login_with_phone_number)
    void startLoginWithPhoneNumber() {
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(this, "accountkit_login_clicked");

        // Do account kit login
        Intent intent = new Intent(this, AccountKitActivity.class);
        // ResponseType.TOKEN makes the result carry an access token, which onActivityResult passes
        // to onAccountKitLogin.
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);

        configurationBuilder.setUIManager(new SkinManager(SkinManager.Skin.CLASSIC, ContextCompat.getColor(this, R.color.app_primary)));

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    @Click(R.id.btn_start_login_with_facebook)
    void startLoginWithFacebook() {
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(this, "fb_login_clicked");
        // Click the hidden Facebook login button
        mLoginButton.performClick();
    }

    @Subscribe
    @UiThread
    public void onIntroStartAnimationEvent(IntroStartAnimationEvent event) {
        mShownAnimation = true;
        AnimatorSet animatorSet = new AnimatorSet();

        // Given a single value, the animator runs from the current translation (LOGO_TRANSLATION_Y
        // set earlier) to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mStartLoginButtonContainer, "translationY", 0f);
        animator.setDuration(INTRO_SLIDE_DURATION);

        // Fades from the alpha of 0 set in showIntroStartAnimation to 1, using the default
        // duration.
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mIndicator, "alpha", 1);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mViewPager.setPagingEnabled(true);
            }
        });
        // Slide first, then fade, so paging unlocks only after both have finished.
        animatorSet.play(animator).before(alphaAnimator);
        animatorSet.start();
    }

    @Override
    public void showNewAddingFragment(int positionToGo) {
        // Replaces the whole root with the add-info screen and keeps it on the back stack, so Back
        // returns to the intro. commitAllowingStateLoss avoids an exception when this runs after
        // state was saved, as can happen when the server reply arrives late, though the
        // transaction may then be lost.
        FragmentAddInfo fragment = FragmentAddInfo.newInstance(positionToGo);
        fragment.listener = this;
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out)
                .replace(R.id.rl_root, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        if (!isConnected) {
            mErrorPopupView.setNoInternetPopup(getString(R.string.lost_internet_connection_title),
                    getString(R.string.lost_internet_connection_message), this);
            isInternetWasDisabled = true;
        } else if (isInternetWasDisabled) {
            isInternetWasDisabled = false;
            mErrorPopupView.hidePopup();
        }
    }

    /**
     * The throwable is logged to Crashlytics before the null check, so a null is passed to
     * Crashlytics as well.
     */
    private void handleError(ErrorType error, Throwable throwable) {
        Crashlytics.log("ERROR_PAGE");
        Crashlytics.logException(throwable);

        if (throwable != null) {
            // Wrap IO errors in a RuntimeException that keeps the original stack trace
            if (throwable instanceof IOException) {
                IOException ioException = (IOException) throwable;
                // Only the message and stack trace carry over; the IOException itself is not set
                // as the cause.
                throwable = new RuntimeException(ioException.getMessage());
                throwable.setStackTrace(ioException.getStackTrace());
            }
            mErrorPopupView.setPopup(error, throwable, this);
        } else {
            mErrorPopupView.setPopup(error, null, this);
        }
    }

    private void positionErrorPopupView() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mErrorPopupView.getLayoutParams();
        // Clears whatever margins the layout gave the popup so it fills its parent edge to edge.
        param.setMargins(0, 0, 0, 0);
        mErrorPopupView.setLayoutParams(param);
    }

    public void onFacebookLogin(LoginResult loginResult) {
        // A null token leaves the activity open with no message.
        if (loginResult.getAccessToken() != null) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onAccountKitLogin(AccessToken accessToken) {
        mLoadingView.setVisibility(View.VISIBLE);
        // The status code is passed to onCheckProfileCompleted, which is @UiThread, so this
        // callback may run on any thread.
        mNewApi.getUserFromAccountKit(accessToken.getToken(), statusCode -> {
            onCheckProfileCompleted(statusCode);
            return null;
        });
    }

    @UiThread
    public void onCheckProfileCompleted(int statusCode) {
        // Only 404 counts as a new user; every other code, including server errors, goes to
        // onCompleteAccountKitLogin. The loading overlay is hidden 500 ms later so the fragment
        // transition can start underneath it first.
        if (statusCode == 404) { // The user needs to add some info
            AnalyticsManager.INSTANCE.sendAnalyticsEvent(this, "accountkit_login_new_user");
            showNewAddingFragment(0);
            new Handler().postDelayed(() -> mLoadingView.setVisibility(View.GONE), 500L);
        } else {
            AnalyticsManager.INSTANCE.sendAnalyticsEvent(this, "accountkit_login_existing_user");
            onCompleteAccountKitLogin();
        }
    }

    @Override
    public void onCompleteAccountKitLogin() {
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(this, "accountkit_to_homescreen_navigation");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded regardless of request code, so that Facebook login results
        // reach mLoginCallback.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        // A result with no data or no Account Kit result extra (the screen closed without one) is
        // ignored.
        if (requestCode == APP_REQUEST_CODE && data != null && data.hasExtra(AccountKitLoginResult.RESULT_KEY)) {
            AccountKitLoginResult loginResult = data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY);

            // The error check comes before the cancel check. A success without a token does
            // nothing and shows no loading overlay.
            if (loginResult.getError() != null) {
                AnalyticsManager.INSTANCE.sendAnalyticsEvent(this, "accountkit_login_failed");
                mErrorPopupView.setPopup(ErrorType.ACCOUNT_KIT, null, this);
            } else if (loginResult.wasCancelled()) {
                AnalyticsManager.INSTANCE.sendAnalyticsEvent(this, "accountkit_login_cancelled");
            } else {
                if (loginResult.getAccessToken() != null) {
                    AnalyticsManager.INSTANCE.sendAnalyticsEvent(this, "accountkit_login_success");
                    onAccountKitLogin(loginResult.getAccessToken());
                }
            }
        }
    }

    /**
     * Supplies the four fixed intro pages. getCount returns 4, so getItem only receives 0 to 3 and
     * its null branch is not reached.
     */
    private class Adapter extends FragmentStatePagerAdapter {
        private Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return IntroPage1Fragment_.builder().build();
                case 1:
                    return new IntroPage2Fragment();

                case 2:
                    return new IntroPage3Fragment();
                case 3:
                    return new IntroPage4Fragment();

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * OK only dismisses the dialog; the user has to press the Facebook button again to retry.
     */
    private void showGenderAlert() {
        new AlertDialog
                .Builder(this, R.style.ErrorAlert)
                .setTitle(getString(R.string.error))
                .setMessage(getString(R.string.gender_permission_required))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
