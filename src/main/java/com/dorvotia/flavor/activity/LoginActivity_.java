/*
 * Order matters in onCreate. First, this activity's notifier is made current. Next, init_
 * registers with it and fills the resource values and both API services. Then
 * LoginActivity.onCreate runs. Only after that is act_intro set, which fires the notifier.
 * onViewChanged then binds the views and click handlers and calls initViews. Three overridden
 * LoginActivity methods are rerouted onto the UI thread through UiThreadExecutor, and one of them
 * is delayed.
 */
package com.dorvotia.flavor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiNextService_;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.events.IntroStartAnimationEvent;
import com.dorvotia.common.views.DisableableViewPager;
import com.dorvotia.common.views.ErrorPopupView;
import com.facebook.login.widget.LoginButton;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the API services and resources, sets act_intro, binds its views and buttons, and runs the
 * UI thread methods there. The bus handler keeps its @Subscribe here, where Otto looks for it.
 */
public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made current before init_ so that the registration there lands on this activity's
        // notifier. It stays current through LoginActivity.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Resource values and API services are already set here. The view fields are still null,
        // because setContentView only comes after this call.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_intro);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // These are the same dimension and integer resources IntroPage1Fragment reads, so both
        // hold the same logo offset and slide duration.
        this.LOGO_TRANSLATION_Y = resources_.getDimensionPixelSize(R.dimen.logo_translation_y);
        this.INTRO_SLIDE_DURATION = resources_.getInteger(R.integer.intro_start_animation_slide_duration);
        this.mApi = BwfApiV3Service_.getInstance_(this);
        this.mNewApi = BwfApiNextService_.getInstance_(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, and a wrong type fails only where
        // the result is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each of the three setContentView variants fires the notifier. Calling any of them again
        // rebinds every view field, sets new click listeners and runs initViews again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume act_intro holds these view types at these ids; a missing id leaves its
        // field null.
        this.mLoginButton = ((LoginButton) hasViews.internalFindViewById(R.id.btn_invisible_facebook_login));
        this.mErrorPopupView = ((ErrorPopupView) hasViews.internalFindViewById(R.id.error_popup_view));
        this.mLoadingView = ((FrameLayout) hasViews.internalFindViewById(R.id.fl_loading));
        this.mViewPager = ((DisableableViewPager) hasViews.internalFindViewById(R.id.viewpager));
        this.mIndicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.indicator));
        this.mStartLoginButtonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.cnt_start_login_button));
        View view_btn_start_login_with_phone_number = hasViews.internalFindViewById(R.id.btn_start_login_with_phone_number);
        View view_btn_start_login_with_facebook = hasViews.internalFindViewById(R.id.btn_start_login_with_facebook);

        // Only the two start buttons are null-checked. A layout without one of them gets no click
        // handler for it, rather than failing.
        if (view_btn_start_login_with_phone_number!= null) {
            view_btn_start_login_with_phone_number.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.startLoginWithPhoneNumber();
                }
            });
        }
        if (view_btn_start_login_with_facebook!= null) {
            view_btn_start_login_with_facebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.startLoginWithFacebook();
                }
            });
        }
        initViews();
    }

    @Override
    void postIntroStartAnimationEvent() {
        // The call returns at once. LoginActivity's version runs 1500 ms later on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.postIntroStartAnimationEvent();
            }
        }, 1500L);
    }

    @Override
    @Subscribe
    public void onIntroStartAnimationEvent(final IntroStartAnimationEvent event) {
        // Whatever thread the bus posts from, LoginActivity's handler body runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.onIntroStartAnimationEvent(event);
            }
        }, 0L);
    }

    @Override
    public void onCheckProfileCompleted(final int statusCode) {
        // statusCode is final so the runnable can carry it to the UI thread, where LoginActivity's
        // handling runs.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.onCheckProfileCompleted(statusCode);
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an Activity, the request code is kept, so the result comes back to that
            // activity. From any other context the intent is started plainly: requestCode is
            // dropped and no result returns.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // Returned whichever way the intent was started, with the same context.
            return new PostActivityStarter(context);
        }

    }

}
