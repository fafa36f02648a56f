package com.startapp.android.soda.events;

import com.startapp.android.soda.SodaException;
import com.startapp.android.soda.messaging.NativeMessageDetails;

/**
 * A listener for interaction with bubbles
 */

public abstract class BubbleEventListener {

	/**
	 * Indicates that the bubble was just opened
	 */
	public void onBubbleDisplayed(String bubbleId) {}

	/**
	 * Indicates that the bubble was minimized / sent to background
	 */
	public void onBubbleSentToBackground(String bubbleId) {}

	/**
	 * Indicates that the bubble was restored / returned from background
	 */
	public void onBubbleReturnedFromBackground(String bubbleId) {}

	/**
	 * Indicates that the bubble was just closed
	 */
	public void onBubbleClosed(String bubbleId) {}

	/**
	 * Indicates that the bubble failed to open
	 */
	public void onFailedToDisplayBubble(String bubbleId, SodaException e) {}

	/**
	 * Indicates that the bubble sent a local message
	 */
	public void onBubbleSentLocalMessage(String bubbleId, NativeMessageDetails msgDetails) {}

	/**
	 * Indicates that the bubble sent a message
	 */
	public void onBubbleSentMessage(String bubbleId, String serializedMessage) {}
}
