/*
 * Gives a navigation-bar web page three JavaScript-callable actions (back, open in external
 * browser, close), each mapped to a Runnable passed in at construction. Every call logs at verbose
 * level and then posts its Runnable to the main looper. The WebView calls these methods off the UI
 * thread, so the Runnables can safely touch views. The JavaScript call returns before the action
 * has run.
 */
package com.startapp.android.soda.js;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.startapp.android.common.logging.Logger;

/**
 * The Java-Script endpoint for all the javascript calls from the navigation bar
 */
public class NavigationBarJSInterface {

	private static final String TAG = "NavigationBarJSInterface";

	/**
	 * None of these is checked for null; a null Runnable fails only later, when its posted task
	 * runs on the main thread.
	 */
	private Runnable backRunnable;
	private Runnable openInExternalBrowserRunnable;
	private Runnable closeRunnable;

	public NavigationBarJSInterface(Runnable backRunnable, Runnable openInExternalBroserRunnable, Runnable closeRunnable) {
		this.backRunnable = backRunnable;
		this.openInExternalBrowserRunnable = openInExternalBroserRunnable;
		this.closeRunnable = closeRunnable;
	}

	@JavascriptInterface
	public void back() {
		Logger.log(TAG, Log.VERBOSE, "back");
		// A new main-looper Handler is made for each call; tasks posted from repeated taps run in
		// the order they arrived.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				backRunnable.run();
			}
		});
	}

	@JavascriptInterface
	public void openInExternalBrowser() {
		Logger.log(TAG, Log.VERBOSE, "openInExternalBrowser");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				openInExternalBrowserRunnable.run();
			}
		});
	}

	@JavascriptInterface
	public void close() {
		Logger.log(TAG, Log.VERBOSE, "close");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				closeRunnable.run();
			}
		});
	}
}
