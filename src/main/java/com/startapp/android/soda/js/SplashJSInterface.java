/*
 * Exposes one JavaScript-callable back action to the splash page and runs the Runnable given at
 * construction on the main thread.
 */
package com.startapp.android.soda.js;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.startapp.android.common.logging.Logger;

/**
 * The Java-Script endpoint for all the javascript calls from the Splash Screen
 */
public class SplashJSInterface {

	private static final String TAG = "SplashJSInterface";

	private Runnable backRunnable;

	public SplashJSInterface(Runnable backRunnable) {
		this.backRunnable = backRunnable;
	}

	@JavascriptInterface
	public void back() {
		Logger.log(TAG, Log.VERBOSE, "back");
		// Posting defers the action to the UI thread, because the WebView invokes this method off
		// it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				backRunnable.run();
			}
		});
	}
}
