package com.startapp.android.soda.firebase;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Static helpers for Firebase topic subscriptions
 */

public class SodaFirebaseImpl {

	/**
	 * Safely subscribe to a topic
	 * @param topic the topic to subscribe to
	 */
	public static void subscribeToTopic(String topic) {
		// Any exception from Firebase is swallowed, so callers get no signal that the subscription
		// failed.
		try {
			FirebaseMessaging.getInstance().subscribeToTopic(topic);
		} catch (Exception e) {}
	}

	/**
	 * Safely unsubscribe from a topic
	 * @param topic the topic to unsubscribe from
	 */
	public static void unsubscribeFromTopic(String topic) {
		// Same silent-failure rule as subscribing.
		try {
			FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
		} catch (Exception e) {}
	}
}
