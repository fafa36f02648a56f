/*
 * Checks that one install-referrer broadcast, sent to the app's own package once the main screen
 * has opened, leaves its referrer string under the key "referrer" in two shared-preference files.
 */
package com.dorvotia.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvotia.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverInstallReferrerTest {
    @After
    public void endApp() {
        // JUnit runs @After methods even when the test fails, so every test in this class ends
        // with this call.
        AppHarness.freshProcess();
    }

    @Test
    public void installReferrerBroadcastReachesAnalyticsReceivers() {
        AppHarness.openMain("861", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Context app = RuntimeEnvironment.getApplication();
        String referrer = "utm_source=friends&utm_campaign=spring";
        // setPackage limits the broadcast to this app's receivers, and the referrer travels as the
        // "referrer" extra.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", referrer));
        // The broadcast is delivered through the main looper, so the looper is idled first;
        // otherwise the reads below would run before any receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(referrer, app.getSharedPreferences("ga_campaign", Context.MODE_PRIVATE).getString("referrer", null));
        assertEquals(referrer, app.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getString("referrer", null));
    }
}
