package com.startapp.android.soda.events;

import com.startapp.android.soda.SodaException;
import com.startapp.android.soda.bubbles.SodaBubble;

import java.util.List;

/**
 * A listener for loading bubbles
 */

public interface LoadBubblesListener {

	/**
	 * Indicates that the bubble list has just been loaded
	 */
	void onBubblesLoaded(List<SodaBubble> bubbles);

	/**
	 * Indicates that the bubble list failed to load
	 */
	void onFailedToLoadBubbles(SodaException e);

}
