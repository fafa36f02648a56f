package com.dorvotia.common.utils;

import android.os.Looper;

/**
 * Thread utilies and assertions
 * Call the exceptionIf* methods when your code makes an assumption of which thread
 * Call the isOn* methods when you need to branch logic based on thread
 */
public class ThreadUtils {

    /**
     * Only the main thread's Looper matches. A thread without a Looper gets null here, so this is
     * false.
     */
    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isNotOnUiThread() {
        return !isOnUiThread();
    }

    /**
     * Call this method from within methods where you are
     * ensuring that the caller is NOT on the UI thread
     * For example,
     * public void makeApiCall() {
     *     ThreadUtils.exceptionIfUiThread();
     * }
     */
    public static void exceptionIfUiThread() {
        if(isOnUiThread()) {
            // IllegalThreadStateException is unchecked, so callers need not declare it, and a
            // wrong-thread call fails immediately.
            throw new IllegalThreadStateException("This method should not be called from the UI thread.");
        }
    }

    /**
     * Call this method from within methods where you are
     * ensuring that the caller is on the UI thread
     * For example,
     * public void setViewVisibility() {
     *     ThreadUtils.exceptionIfNotUiThread();
     * }
     */
    public static void exceptionIfNotUiThread() {
        if(isNotOnUiThread()) {
            throw new IllegalThreadStateException("This method should only be called from the UI thread.");
        }
    }
}
