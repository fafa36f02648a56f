package com.startapp.android.soda.bubbles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.startapp.android.common.util.Logger;
import com.startapp.android.soda.SodaContextProvider;
import com.startapp.android.soda.SodaController;
import com.startapp.android.soda.SodaException;
import com.startapp.android.soda.broadcast.EventBroadcaster;
import com.startapp.android.soda.broadcast.SodaEvents;
import com.startapp.android.soda.loader.BubbleLoader;
import com.startapp.android.soda.events.BubbleEventListener;
import com.startapp.android.soda.events.LoadBubblesListener;
import com.startapp.android.soda.messaging.NativeMessageDetails;
import com.startapp.android.soda.model.SodaContext;

/**
 * Per-screen entry point. Only one listener is held, and only events whose context id matches this
 * sodaContext reach it.
 */
public class SodaBubbles {
    private static final String TAG = "SodaBubbles";
    private SodaContext sodaContext;
    private Context context;
    private BubbleEventListener eventListener;

    public SodaBubbles(Context context, SodaContext sodaContext) {
        SodaContextProvider.getInstance().init(context);
        this.context = context;
        this.sodaContext = sodaContext;
        // Takes the controller's current user when constructed.
        this.sodaContext.setCurrentUser(SodaController.getInstance().getCurrentUser());
    }

    /**
     * This function should be called when user views a screen containing bubbles and is about to choose which
     * to display.
     * @param listener A LoadBubblesListener implementation to be called when bubbles load.
     */
    public void loadBubbles(LoadBubblesListener listener) {
        BubbleLoader.getInstance().loadBubbles(sodaContext, listener);
    }


    /**
     * This function should be called upon user clicking a bubble.
     * @param bubbleId The id of the bubble the user has chosen to display
     * @param eventListener A BubbleEventListener to be called during bubble life cycle
     */
    public void startBubbleWithBubbleId(String bubbleId, BubbleEventListener eventListener) {
        // The receiver is registered before the bubble starts, so its first events can reach the
        // listener.
        registerEventListener(eventListener);
        SodaController.getInstance().startBubbleWithBubbleId(context, sodaContext, bubbleId);
    }

    /**
     * This function should be called upon user clicking a received push message and displaying a bubble.
     * @param messageId The id of the message the user has clicked
     * @param eventListener A BubbleEventListener to be called during bubble life cycle
     */
    public void startBubbleWithMessageId(String messageId, BubbleEventListener eventListener) {
        registerEventListener(eventListener);
        SodaController.getInstance().startBubbleWithMessageId(context, sodaContext, messageId);
    }

    /**
     * Call this function to make a bubble disappear.
     * @param bubbleId The id of the bubble which should disappear
     */
    public void hideBubble(String bubbleId) {
        EventBroadcaster.send(SodaEvents.hideBubble(sodaContext.getContextId(), bubbleId));
    }

    private void registerEventListener(BubbleEventListener eventListener) {
        if (eventListener != null) {
            // A null listener keeps any earlier listener and registration. A non-null one replaces
            // it and registers all actions again.
            this.eventListener = eventListener;
            registerBroadcastReceiver();
        }
    }

    private BroadcastReceiver MySodaBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bubbleContext = intent.getStringExtra("soda_event_key_context_id");
            String bubbleId = intent.getStringExtra("soda_event_key_bubble_id");
            String eventType = intent.getAction();

            // Events missing an action, bubble id or context id, or belonging to another context,
            // are ignored.
            if (eventType != null && bubbleId != null && bubbleContext != null &&
                    bubbleContext.equals(sodaContext.getContextId())) {
                Logger.log(TAG, Log.VERBOSE, "New event: context = " + bubbleContext + ", bubble = " + bubbleId + ", type = " + eventType);

                if (eventType == "soda_event_type_bubble_displayed") {
                    eventListener.onBubbleDisplayed(bubbleId);
                } else if (eventType == "soda_event_type_bubble_sent_to_bg") {
                    eventListener.onBubbleSentToBackground(bubbleId);
                } else if (eventType == "soda_event_type_bubble_returned_from_bg") {
                    eventListener.onBubbleReturnedFromBackground(bubbleId);
                } else if (eventType.equals("soda_event_type_bubble_closed")) {
                    eventListener.onBubbleClosed(bubbleId);
                    // Closed and failed-to-display are terminal: the receiver is removed until the
                    // next start registers it again.
                    unregisterBroadcastReceiver();
                } else if (eventType == "soda_event_type_failed_to_display_bubble") {
                    // -1 when the event carries no code.
                    int errorCode = intent.getIntExtra("soda_event_key_error_code", -1);
                    String errorDesc = intent.getStringExtra("soda_event_key_error_description");
                    SodaException exception = new SodaException(errorDesc, errorCode);
                    eventListener.onFailedToDisplayBubble(bubbleId, exception);
                    unregisterBroadcastReceiver();
                }  else if (eventType == "soda_event_type_bubble_sent_local_message") {
                    Parcelable sodaMessage = intent.getParcelableExtra("soda_event_key_soda_message");
                    // A missing message is dropped; a present one must be a NativeMessageDetails.
                    if (sodaMessage != null) {
                        NativeMessageDetails nativeMessage = (NativeMessageDetails) sodaMessage;
                        eventListener.onBubbleSentLocalMessage(bubbleId, nativeMessage);
                    }
                } else if (eventType == "soda_event_type_outgoing_message") {
                    String sodaMessage = intent.getStringExtra("soda_event_key_outgoing_soda_message");
                    if (sodaMessage != null) {
                        eventListener.onBubbleSentMessage(bubbleId, sodaMessage);
                    }
                }

            }

        }
    };

    private void registerBroadcastReceiver() {
        // One registration per action handled in onReceive.
        EventBroadcaster.register(MySodaBroadcastReceiver, "soda_event_type_bubble_displayed");
        EventBroadcaster.register(MySodaBroadcastReceiver, "soda_event_type_bubble_sent_to_bg");
        EventBroadcaster.register(MySodaBroadcastReceiver, "soda_event_type_bubble_returned_from_bg");
        EventBroadcaster.register(MySodaBroadcastReceiver, "soda_event_type_bubble_closed");
        EventBroadcaster.register(MySodaBroadcastReceiver, "soda_event_type_failed_to_display_bubble");
        EventBroadcaster.register(MySodaBroadcastReceiver, "soda_event_type_bubble_sent_local_message");
        EventBroadcaster.register(MySodaBroadcastReceiver, "soda_event_type_outgoing_message");
    }

    private void unregisterBroadcastReceiver() {
        EventBroadcaster.unregister(MySodaBroadcastReceiver);
    }

}
