/*
 * Hosts one bubble full screen: a web view below a native panel that starts hidden, launched with
 * a context, session, URL and bubble details passed as intent extras. onResume builds the layout
 * unless an orientation lock forces a rotation, and arms a loading timeout. The web view and panel
 * then call back through the listener methods, which show or hide the panel from URL parameters,
 * send impression and failure tracking, and ask to close. Lifecycle changes are broadcast as
 * bubble events. Both finish() and a finishing onDestroy go through doFinish, which the finished
 * flag limits to one run. Every tracking request carries the milliseconds elapsed since startTime.
 */
package com.startapp.android.soda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.startapp.android.common.util.Logger;
import com.startapp.android.soda.broadcast.EventBroadcaster;
import com.startapp.android.soda.broadcast.SodaEvents;
import com.startapp.android.soda.tracking.TrackingEvent;
import com.startapp.android.soda.tracking.TrackingEvent.TrackingEventBuilder;
import com.startapp.android.soda.view.SodaWebView;
import com.startapp.android.soda.view.SodaWebView.SodaWebViewListener;
import com.startapp.android.soda.view.bubble.BubbleContainer;
import com.startapp.android.soda.view.bubble.BubbleContainer.BubbleContainerListener;
import com.startapp.android.soda.view.bubble.BubbleParams;
import com.startapp.android.soda.util.ParamEncoder;
import com.startapp.android.soda.model.BubbleDetails;
import com.startapp.android.soda.model.SodaContext;
import com.startapp.android.soda.model.metadata.MetaData;

public class SodaActivity extends Activity implements SodaWebViewListener, BubbleContainerListener {

    // intent extras that are sent to activity
    private SodaContext sodaContext;
    /**
     * onSaveInstanceState saves this and startTime, and onRestoreInstanceState reads them back, so
     * a recreated instance keeps the same session and elapsed-time base.
     */
    private String sessionId;
    private String url;
    private BubbleDetails bubbleDetails;

    /**
     * Last URL reported by onBubbleUrlFinished; onOpenInBrowser does nothing while it is still
     * null.
     */
    private String bubbleUrl;

    /**
     * Set by onPause for a real trip to the background and read by initLayout's second branch to
     * broadcast the return; onResume clears it after initLayout has run.
     */
    private boolean returnedFromBackground = false;
    /**
     * Guards doFinish so the close URL and closed event go out once, whichever of finish() or
     * a finishing onDestroy runs first.
     */
    private boolean finished = false;
    /**
     * Turns true on the first onBubbleDisplayed and never goes back, which disarms the loading
     * timeout, routes back presses to the page and turns failures from failed_start into
     * internal_failure.
     */
    private boolean bubbleDisplayed = false;

    private long startTime = 0;
    /**
     * Time of the last back press that counted as a normal press; null until the first press while
     * the bubble is displayed.
     */
    private Long lastBackPressTime = null;

    /**
     * layout, webView and bubbleContainer are null until initLayout creates them, and initLayout
     * uses that to decide whether to build.
     */
    private RelativeLayout layout;
    private SodaWebView webView;
    private BubbleContainer bubbleContainer;
    /**
     * Only the loading timeout is posted here, so cancelLoadingTtl can clear everything on it.
     */
    private Handler handler = new Handler();
    /**
     * Limits the bubble impression URL to one send per activity instance, even if
     * onBubbleDisplayed is called again.
     */
    private boolean impressionSent = false;

    // -- Activity Life Cycle Callbacks ------------------------------------------------------- //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("SodaActivity", Log.INFO, "onCreate");
        super.onCreate(savedInstanceState);
        // The context and details extras must be present, because onPause, rotateIfNeeded and
        // doFinish dereference them with no null check.
        this.sodaContext = (SodaContext) getIntent().getSerializableExtra("key_intent_bubble_soda_context");
        this.sessionId = getIntent().getStringExtra("key_intent_bubble_session");
        this.url = getIntent().getStringExtra("key_intent_bubble_url");
        this.bubbleDetails = (BubbleDetails) getIntent().getSerializableExtra("key_intent_bubble_details");
        // On recreation, onRestoreInstanceState replaces this with the saved value, so elapsed
        // times keep counting from the first creation.
        startTime = System.currentTimeMillis();

        // Must come before setContentView, which happens later in initLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onResume() {
        Logger.log("SodaActivity", Log.INFO, "onResume");
        super.onResume();
        // The orientation lock is requested before the layout is built. While rotating, the
        // layout is left to the instance that the rotation recreates.
        if (!rotateIfNeeded()) {
            initLayout();
        }
        // The timeout is armed on every resume and cancelled on every pause, so each resume
        // restarts the full wait; once the bubble is displayed this does nothing.
        scheduleLoadingTtl();
        returnedFromBackground = false;
    }

    @Override
    protected void onPause() {
        Logger.log("SodaActivity", Log.INFO, "onPause");
        super.onPause();
        // Pauses caused by the screen turning off or by finishing are not reported, so only a real
        // trip to the background leads to a later returned-from-background event.
        if (isScreenOn() && !isFinishing()) {
            EventBroadcaster.send(SodaEvents.bubbleSentToBackground(sodaContext.getContextId(), bubbleDetails.getId()));
            returnedFromBackground = true;
        }
        cancelLoadingTtl();
    }

    @Override
    public void finish() {
        Logger.log("SodaActivity", Log.INFO, "finish");
        // doFinish runs before super.finish, so the close URL and closed event go out while the
        // activity is still alive.
        if (!finished) {
            doFinish();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        Logger.log("SodaActivity", Log.INFO, "onDestroy");
        // A destroy that is not finishing (a recreation) keeps the bubble open and reports nothing.
        if (!finished && isFinishing()) {
            doFinish();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_instance_state_session_id", sessionId);
        outState.putLong("key_instance_state_start_time", startTime);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sessionId = savedInstanceState.getString("key_instance_state_session_id");
        startTime = savedInstanceState.getLong("key_instance_state_start_time");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is set again each time the window regains focus, but only while the
        // bubble is still open.
        if (hasFocus && !finished) {
            initImmersiveMode();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventConsumed;
        // Only the down action of the back key is handled here, and it is always consumed: either
        // forwarded to the page or used to close.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // isPanicBackPressed is called only once the bubble is displayed. With an interval
                // of 1000 ms, presses at t=0 and t=600 go first to the page and then close
                // natively; a press at t=1500 goes to the page again.
                if (bubbleDisplayed && !isPanicBackPressed() && webView != null) {
                    Logger.log("SodaActivity", Log.DEBUG, "JavaScript back");
                    webView.notifyBackPressed();
                } else {
                    Logger.log("SodaActivity", Log.DEBUG, "Native back");
                    finish();
                }
                eventConsumed = true;
            } else {
                eventConsumed = super.onKeyDown(keyCode, event);
            }
        } else {
            eventConsumed = super.onKeyDown(keyCode, event);
        }
        return eventConsumed;
    }

    @Override
    public void onCloseRequest() {
        Logger.log("SodaActivity", Log.VERBOSE, "onCloseRequest");
        // Posting to the UI thread makes the close run there, whatever thread delivers the
        // request.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onBubbleUrlFinished(String url) {
        Logger.log("SodaActivity", Log.VERBOSE, "onBubbleUrlFinished(" + url + ")");
        // The URL is stored even before display, but the panel is updated only after display;
        // until then the panel uses the parameters from the launch URL.
        bubbleUrl = url;
        if (bubbleDisplayed) {
            updateParams(url);
        }
    }

    @Override
    public void onBubbleDisplayed() {
        Logger.log("SodaActivity", Log.VERBOSE, "onBubbleDisplayed");
        bubbleDisplayed = true;
        // Applies the launch URL's panel parameters, not the last finished URL.
        updateParams(url);

        sendImpression();
    }

    @Override
    public void onBubbleFailed(String errorMessage, int errorCode) {
        TrackingEventBuilder tracking = new TrackingEventBuilder(elapsedMillis()).setErrorCode(errorCode)
                .setDescription(errorMessage);
        // A failure before display ends the session. After display it is only reported, and the
        // bubble stays open.
        if (!bubbleDisplayed) {
            tracking.setType("failed_start");
            sendUrlWithTracking(bubbleDetails.getFailUrl(), tracking.build());
            finish();
        } else {
            tracking.setType("internal_failure");
            sendUrlWithTracking(bubbleDetails.getFailUrl(), tracking.build());
        }
    }

    @Override
    public void onGoBack() {
        if (!finished) {
            webView.notifyBackPressed();
        }
    }

    @Override
    public void onOpenInBrowser() {
        if (bubbleUrl != null) {
            ParamEncoder.openInBrowser(this, bubbleUrl);
        }
    }

    @Override
    public void onFinishRequest() {
        finish();
    }

    // -- private methods --------------------------------------------------------------------- //

    private void updateParams(String url) {
        // The panel height is set from the parameters before showing, so it appears at the
        // requested size. GONE leaves it no space, and the web view laid out below it moves up.
        if (bubbleContainer != null) {
            BubbleParams params = BubbleParams.fromUrl(url);
            bubbleContainer.setParams(params);
            if (params.shouldShow() && bubbleContainer.getVisibility() != View.VISIBLE) {
                Logger.log("SodaActivity", Log.DEBUG, "Showing after update params");
                bubbleContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        params.getHeight()));
                bubbleContainer.setVisibility(View.VISIBLE);
            } else if (params.shouldHide() && bubbleContainer.getVisibility() == View.VISIBLE) {
                Logger.log("SodaActivity", Log.DEBUG, "Hiding after update params");
                bubbleContainer.setVisibility(View.GONE);
            }
        }
    }

    private void scheduleLoadingTtl() {
        if (!bubbleDisplayed) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Checked again because the bubble may have been displayed during the wait.
                    // The tracking time sent is the timeout length, and the description is the
                    // launch URL.
                    if (!bubbleDisplayed) {
                        Logger.log("SodaActivity", Log.DEBUG, "Loading TTL reached");
                        TrackingEvent trackingEvent = new TrackingEventBuilder(MetaData.getInstance()
                                .getFailedStartTTLMillis())
                                .setType("reached_ttl").setDescription(url).build();
                        sendUrlWithTracking(bubbleDetails.getFailUrl(), trackingEvent);
                        finish();
                    }
                }
            }, MetaData.getInstance().getFailedStartTTLMillis());
        }
    }

    private void cancelLoadingTtl() {
        // A null token removes every pending callback on this handler, which here is only the
        // loading timeout.
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void initImmersiveMode() {
        Logger.log("SodaActivity", Log.INFO, "initImmersiveMode");
        // This snippet hides the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private boolean rotateIfNeeded() {
        boolean isRotating = false;
        Logger.log("SodaActivity", Log.INFO, "rotateIfNeeded");
        // A null list means no lock. A list with both orientations, or neither, requests nothing
        // and reports no rotation.
        if (bubbleDetails.getOrientations() != null) {
            int currentRotation = getResources().getConfiguration().orientation;

            boolean onlyPortrait = !bubbleDetails.getOrientations().contains("LANDSCAPE")
                    && bubbleDetails.getOrientations().contains("PORTRAIT");
            boolean onlyLandscape = bubbleDetails.getOrientations().contains("LANDSCAPE")
                    && !bubbleDetails.getOrientations().contains("PORTRAIT");

            if (onlyPortrait) {
                Logger.log("SodaActivity", Log.INFO, "Bubble supports only portrait.");
                if (currentRotation == Configuration.ORIENTATION_LANDSCAPE) {
                    Logger.log("SodaActivity", Log.DEBUG, "Current is landscape, rotating to portrait.");
                    isRotating = true;
                }
                // The lock is requested even when the device is already in portrait. Rotation is
                // reported only when the current orientation differs.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (onlyLandscape) {
                Logger.log("SodaActivity", Log.INFO, "Bubble supports only landscape");
                if (currentRotation == Configuration.ORIENTATION_PORTRAIT) {
                    Logger.log("SodaActivity", Log.DEBUG, "Current is portrait, rotating to landscape.");
                    isRotating = true;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        Logger.log("SodaActivity", Log.DEBUG, "rotating: " + isRotating);
        return isRotating;
    }

    private void initLayout() {
        // Builds only if any of the three views is missing. Otherwise the call is treated as a
        // return to an existing layout.
        if (layout == null || webView == null || bubbleContainer == null) {
            Logger.log("SodaActivity", Log.INFO, "initLayout 1");
            layout = new RelativeLayout(this);
            setContentView(layout);

            // send click and bubble created and shown
            EventBroadcaster.send(SodaEvents.bubbleDisplayed(sodaContext.getContextId(), bubbleDetails.getId()));
            sendTrackingUrl(bubbleDetails.getClickUrl());

            // create and add web view
            webView = new SodaWebView(this, sodaContext, bubbleDetails, this, url, sessionId);
            webView.setId(223228416);
            // create and add bubble panel
            bubbleContainer = new BubbleContainer(this, BubbleParams.fromUrl(url), this);
            bubbleContainer.setId(223228417);
            bubbleContainer.setVisibility(View.GONE);
            layout.addView(bubbleContainer);

            RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The BELOW rule refers to the panel by id, so the panel must have its id before this
            // rule is added.
            webViewParams.addRule(RelativeLayout.BELOW, bubbleContainer.getId());
            layout.addView(webView, webViewParams);
        } else {
            Logger.log("SodaActivity", Log.INFO, "initLayout 2");
            if (returnedFromBackground) {
                // send event for return from bg if necessary
                EventBroadcaster.send(SodaEvents.bubbleReturnedFromBackground(sodaContext.getContextId(),
                        bubbleDetails.getId()));
                returnedFromBackground = false;
            }
        }
    }

    private void sendTrackingUrl(String url) {
        // A tracking event with only the elapsed time.
        sendUrlWithTracking(url, new TrackingEventBuilder(elapsedMillis()).build());
    }

    private void sendUrlWithTracking(String url, TrackingEvent trackingEvent) {
        // A null URL is skipped silently, and the tracking parameters are appended straight to the
        // URL string.
        if (url != null) {
            Context context = getApplicationContext();
            ParamEncoder.sendRequest(context, url + trackingEvent.toUrlParams());
        }
    }

    private long elapsedMillis() {
        // Example: startTime 10000 and now 12500 give 2500 ms.
        return System.currentTimeMillis() - startTime;
    }

    private void doFinish() {
        Logger.log("SodaActivity", Log.INFO, "doFinish");
        // Set first, so any later finish, onDestroy, onGoBack or focus change skips the close
        // path.
        finished = true;
        sendTrackingUrl(bubbleDetails.getCloseUrl());
        EventBroadcaster.send(SodaEvents.bubbleClosed(sodaContext.getContextId(), bubbleDetails.getId()));
    }

    private boolean isPanicBackPressed() {
        boolean isPanicBackPressed;
        // A press inside the interval returns true without updating lastBackPressTime, so the
        // window is measured from the last normal press.
        if (lastBackPressTime != null
                && System.currentTimeMillis() - lastBackPressTime < MetaData.getInstance()
                .getBubblePanicBackIntervalMillis()) {
            isPanicBackPressed = true;
        } else {
            lastBackPressTime = System.currentTimeMillis();
            isPanicBackPressed = false;
        }
        return isPanicBackPressed;
    }

    private void sendImpression() {
        if (!impressionSent) {
            impressionSent = true;
            sendTrackingUrl(bubbleDetails.getBubbleImpUrl());
        }
    }

    @SuppressLint("NewApi")
    private boolean isScreenOn() {
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Uses isInteractive from API 20 and the older isScreenOn before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        } else {
            return powerManager.isScreenOn();
        }
    }

}
