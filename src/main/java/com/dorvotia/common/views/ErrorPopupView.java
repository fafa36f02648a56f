/*
 * A banner view that shows an error title and subtitle, sliding in from the top and back out
 * again. setPopup picks its texts from the ErrorType, shows the try-again button and schedules an
 * automatic hide. setNoInternetPopup shows the texts it is given, with no button and no timed
 * hide. Both store the activity that a try-again click restarts. The timed hide is tagged
 * "hide-error-popup", so showing a new popup cancels the timer left by the previous one.
 */
package com.dorvotia.common.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.api.ErrorType;
import com.dorvotia.flavor.activity.LoginActivity;
import com.dorvotia.flavor.activity.LoginActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.UiThreadExecutor;

@EViewGroup(R.layout.act_error)
public class ErrorPopupView extends RelativeLayout
{
    @ViewById(R.id.txt_title)
    TextView mTitle;
    @ViewById(R.id.txt_subtitle)
    TextView mSubtitle;
    @ViewById(R.id.btn_try_again)
    ImageView tryAgain;


    /**
     * Used by the try-again click. It stays null until one of the two popup setters runs, and in
     * that case the click only hides the banner.
     */
    private Activity activity = null;

    public ErrorPopupView(Context context) {
        this(context, null);
    }

    public ErrorPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setPopup(ErrorType type, Throwable exception, Activity activity){
        this.activity = activity;

        int errorMsg = R.string.api_error_message;
        int title = R.string.smtg_not_right;

        // Only CLIENT changes the defaults: it swaps in the network error texts and reports the
        // exception to Crashlytics. Every other type keeps the generic pair set above.
        switch (type){
            case CLIENT:
                title = R.string.oh_no;
                errorMsg = R.string.network_connect_error_message;
                Crashlytics.logException(exception);

                break;
            default:
                break;
        }

        setPopupText(getContext().getText(title), getContext().getText(errorMsg));
        // tryAgain is a bound view, so this method needs the layout inflated and views injected
        // before it is called.
        tryAgain.setVisibility(View.VISIBLE);
        displayPopup();
        hidePopupWithDelay();


    }

    public void setNoInternetPopup(CharSequence title, CharSequence body, Activity activity)
    {
        this.activity = activity;

        setPopupText(title, body);
        tryAgain.setVisibility(View.GONE);
        displayPopup();

    }

    private void setPopupText(CharSequence title, CharSequence subtitle) {
        mTitle.setText(title);
        mSubtitle.setText(subtitle);
    }

    private void displayPopup(){

        // A newer popup drops the hide that an earlier one scheduled.
        UiThreadExecutor.cancelAll("hide-error-popup");

        // isShown also checks ancestors. A banner already on screen is not animated again; only
        // its text changes.
        if(!isShown()){

            Animation slide_in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_relative_top);
            setAnimation(slide_in);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the UI thread 3000 ms after the call, unless a later popup drops it. If the banner
     * is already hidden by then, hidePopup does nothing.
     */
    @UiThread(delay = 3000, id = "hide-error-popup")
    public void hidePopupWithDelay() {
        hidePopup();
    }

    public void hidePopup() {

        // The slide-out is skipped when the banner is not on screen, so repeated hides are
        // harmless.
        if(isShown()){
            Animation slide_out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_relative_top);
            setAnimation(slide_out);
            setVisibility(View.GONE);
        }
    }

    @Click(R.id.btn_try_again)
    void tryAgain(){

        if(isShown())
            hidePopup();

        // Restarts the matching screen by starting a fresh intent for its activity type. An
        // activity of any other type gets no restart.
        if(activity != null && activity instanceof ActivityDailyPick){
            ActivityDailyPick_.intent(activity).start();
        }
        else if(activity != null && activity instanceof  LoginActivity)
        {
            LoginActivity_.intent(activity).start();
        }

    }

    @Click(android.R.id.content)
    void dismissError(){

        if(isShown())
            hidePopup();

    }

    private void displayDebug(Throwable exception) {
    }

}
