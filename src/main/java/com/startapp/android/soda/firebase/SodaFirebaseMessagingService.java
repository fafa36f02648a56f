package com.startapp.android.soda.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.startapp.android.soda.SodaSDK;
import com.startapp.android.soda.messaging.NativeMessageDetails;
import com.startapp.android.soda.messaging.NativeSodaMessageHandler;

/**
 * Firebase messaging service which is capable of receiving native messages
 */

public abstract class SodaFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Data key marking a push as a soda message; its value is the serialized message given to
	 * SodaSDK.
	 */
	private static final String SODA_MESSAGE_DATA_KEY = "startapp_soda_message";

	/**
	 * Handler for messages from firebase. Handles native messages and pass the others to
	 * {@link FirebaseMessagingService#onMessageReceived(RemoteMessage)}.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Messages with no data, or whose data lacks the soda key, fall through to super.
		if (remoteMessage.getData().size() > 0) {
			// See if the message contains a soda message
			String sodaMessageData = remoteMessage.getData().get(SODA_MESSAGE_DATA_KEY);
			if (sodaMessageData != null) {
				// It is a native soda message. Parse and handle
				SodaSDK.handleSodaMessage(getApplicationContext(), sodaMessageData, new NativeSodaMessageHandler() {
					@Override
					public void handleNativeSodaMessage(NativeMessageDetails messageDetails) {
						onSodaMessageReceived(messageDetails);
					}
				});
				// Soda messages stop here and never reach super's handling.
				return;
			}
		}

		// Not a native message - pass to super
		super.onMessageReceived(remoteMessage);
	}


	/**
	 * A callback for native soda messages.
	 */
	public abstract void onSodaMessageReceived(NativeMessageDetails messageDetails);
}
