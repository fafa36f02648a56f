/*
 * Bridges JavaScript calls from a bubble's WebView page to a BubbleJSInterfaceImpl, which does the
 * actual work; most methods log the call and return the impl's JSON string to the page. Calls that
 * must reach other parts of the SDK become local broadcasts: close requests, session updates, and
 * requests to run a JavaScript callback with an async result. After a message is sent, its payload
 * is parsed for a session id and that session is announced as updated.
 */
package com.startapp.android.soda.js.bubble;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.startapp.android.common.LocalBroadcastSender;
import com.startapp.android.common.logging.Logger;
import com.startapp.android.soda.SodaContextProvider;
import com.startapp.android.soda.messaging.MessageDispatcher;
import com.startapp.android.soda.model.SodaContext;
import com.startapp.android.soda.model.SodaPayload;
import com.startapp.android.soda.model.metadata.MetaData;
import com.startapp.android.soda.util.JsUtils;

import java.util.List;

/**
 * The Java-Script endpoint for all the javascript calls from the bubble
 */
public class BubbleJSInterface {

	private static final String TAG = "BubbleJSInterface";

	/**
	 * Created once in the constructor from the context, SodaContext, sender id and allowed
	 * permissions; every bridged call below delegates to it.
	 */
	private BubbleJSInterfaceImpl impl;

	public BubbleJSInterface(Context context, SodaContext sodaContext, String senderId,
							 List<String> allowedPermissions) {
		impl = new BubbleJSInterfaceImpl(context, sodaContext, senderId, allowedPermissions);
	}

	@JavascriptInterface
	public void sendMessage(final String serializedPayload) {
		Logger.log(TAG, Log.INFO, "SendMessage:" + serializedPayload);

		// The session update fires only after the dispatcher reports success; on failure nothing
		// is logged or broadcast here.
		impl.sendMessage(serializedPayload, new MessageDispatcher.SendCallback() {
			@Override
			public void onMessageSent() {
				// Continue with adding payload
				onPayloadSent(serializedPayload);
			}

			@Override
			public void onFailedToSendMessage(Exception e) {}
		});
	}

	@JavascriptInterface
    public void sendLocalMessage(final String serializedPayload) {
        Logger.log(TAG, Log.INFO, "sendLocalMessage:" + serializedPayload);
        impl.sendLocalMessage(serializedPayload);
		// Unlike sendMessage, the session update follows at once without waiting for any delivery
		// callback.
		onPayloadSent(serializedPayload);
    }

	@JavascriptInterface
	public void closeBubble() {
		Logger.log(TAG, Log.INFO, "closeBubble");
		// The bubble is not closed here; the broadcast asks whichever UI component listens for
		// this action to close it.
		sendCloseRequestEvent();
	}

	@JavascriptInterface
	public String getUserDetails() {
		Logger.log(TAG, Log.INFO, "getUserDetails");
		return impl.getUserDetailsJson();
	}

	@JavascriptInterface
	public String getFriendsDetails() {
		Logger.log(TAG, Log.INFO, "getFriendsDetails");
		return impl.getFriendsDetailsJson();
	}

	@JavascriptInterface
	public String getLastKnownLocation() {
		Logger.log(TAG, Log.INFO, "getLastKnownLocation");
		return impl.getLastKnownLocationJson();
	}

	@JavascriptInterface
	public String getCurrentLocationAsync(final String callback) {
		Logger.log(TAG, Log.INFO, "getCurrentLocationAsync");
		// The result arrives later, through the ActiveLocationCallbacks; it is broadcast as a
		// request to run the page function named by callback with the JSON as its argument.
		impl.getCurrentLocationJson(callback, new BubbleJSInterfaceImpl.ActiveLocationCallbacks() {
			@Override
			public void done(String json) {
				sendExecJSRequestEvent(json, callback);
			}
		});
		// Always null, because the location is delivered asynchronously through the callback
		// rather than as a return value.
		return null;
	}

	@JavascriptInterface
	public String getUserPicture(String pictureBucketID) {
		Logger.log(TAG, Log.INFO, "getUserPicture: userId: " + pictureBucketID);
		return impl.getUserPictureJson(pictureBucketID);
	}

	@JavascriptInterface
	public String getPayload(String sessionId) {
		Logger.log(TAG, Log.INFO, "getPayload: sessionId: " + sessionId);

		// Notify Soda Sdk that this message was processed
		sendUpdateSessionEvent(sessionId);

		// The session-updated broadcast has already gone out, whatever the impl returns for this
		// id.
		return impl.getPayloadJson(sessionId);
	}

	@JavascriptInterface
	public String getContext() {
		Logger.log(TAG, Log.INFO, "getContext");
		return impl.getContextJson();
	}

	@JavascriptInterface
	public void sendTrackingMessage(String bodyParametersJson) {
		Logger.log(TAG, Log.INFO, "sendTrackingMessage");

		// Send tracking using the metadata provided server url
		String serverUrl = MetaData.getInstance().getInBubbleTrackingUrl();
		// The URL is read from the MetaData singleton on every call, so a metadata change applies
		// to the next tracking message.
		impl.sendTrackingMessage(serverUrl, bodyParametersJson);
	}

	@JavascriptInterface
	public String getProductId() {
		Logger.log(TAG, Log.INFO, "getProductId");
		return impl.getProductIdJson();
	}

	@JavascriptInterface
	public String getLastSession() {
		Logger.log(TAG, Log.INFO, "getLastSession");
		return impl.getLastSessionJson();
	}

    @JavascriptInterface
    public String copyToClipboard(String text) {
        Logger.log(TAG, Log.INFO, "copyToClipboard(" + text + ")");
        return impl.copyToClipboard(text);
    }

    @JavascriptInterface
    public String openInExternalBrowser(String url) {
        Logger.log(TAG, Log.INFO, "openInExternalBrowser(" + url + ")");
        return impl.openInExternalBrowser(url);
    }

	@JavascriptInterface
	public String getKeyboardInputLanguages() {
		Logger.log(TAG, Log.INFO, "getKeyboardInputLanguages");
		return impl.getKeyboardInputLanguagesJson();
	}

	@JavascriptInterface
	public String getLocale() {
		Logger.log(TAG, Log.INFO, "getLocale");
		return impl.getLocaleJson();
	}

    @JavascriptInterface
    public void share(String text) {
        Logger.log(TAG, Log.INFO, "share(" + text + ")");
        impl.share(text);
    }

	/**
	 * Notify the UI that the JS "close" call was called
	 */
	private void sendCloseRequestEvent() {
		// Uses the SDK-wide context from SodaContextProvider rather than the constructor's
		// context; the action string must match the receiver's filter.
		LocalBroadcastSender.getInstance(SodaContextProvider.getContext()).sendBroadcast(new Intent("soda_event_type_js_close"));
	}

	/**
	 * Notify the SDK that the session was updated
	 */
	private void sendUpdateSessionEvent(String sessionId) {
		Intent intent = new Intent("soda_event_type_bubble_session_updated");
		// Receivers read the session id under this key.
		intent.putExtra("soda_event_key_js_bubble_session_id", sessionId);
		LocalBroadcastSender.getInstance(SodaContextProvider.getContext()).sendBroadcast(intent);
	}

	/**
	 * Ask the UI to execute the given JS callback with the result
	 */
	private void sendExecJSRequestEvent(String json, String callback) {
		Intent intent = new Intent("soda_event_type_bubble_execute_js_request");
		intent.putExtra("soda_event_key_js_execute_name", callback);
		// The JSON is passed through JsUtils.toJsParameter before it is handed to the UI that runs
		// the named callback.
		intent.putExtra("soda_event_key_js_execute_param", JsUtils.toJsParameter(json));
		LocalBroadcastSender.getInstance(SodaContextProvider.getContext()).sendBroadcast(intent);
	}

	/**
	 * Fires events to the Soda SDK in-order to notify about the new message
	 * @param payload - the actual payload containing all the information
	 */
	private void onPayloadSent(String payload) {
		try {
			// Malformed JSON makes Gson throw, which is caught below; a null or empty payload
			// yields null instead.
			SodaPayload sodaPayload = new Gson().fromJson(payload, SodaPayload.class);
			// A payload with no session id broadcasts nothing.
			if (sodaPayload != null && sodaPayload.getSessionId() != null) {
				// Notify the SDK that this session exists now
				sendUpdateSessionEvent(sodaPayload.getSessionId());
			}
		}
		catch (Exception e) {
			// Parse failures are only logged; the JavaScript caller never learns of them.
			Logger.log(TAG, Log.ERROR, "Failed to dispatch payload: " + e.getLocalizedMessage());
		}
	}
}
