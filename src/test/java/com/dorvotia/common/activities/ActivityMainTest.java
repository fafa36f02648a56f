/*
 * Launches ActivityMain_ with no one signed in and checks that it leads to LoginActivity_, whose
 * pager has four pages and whose screen offers both sign-in buttons.
 */
package com.dorvotia.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.flavor.activity.LoginActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    @Test
    public void launchWithoutSignedInUserShowsLoginScreen() {
        Activity main = AppHarness.launch(ActivityMain_.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity login = AppHarness.awaitNext(main, 5000);
        assertTrue(login instanceof LoginActivity_);
        assertEquals(4, ((ViewPager) login.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The phone-number button text can appear after the activity starts, so the screen is read
        // only once it shows or five seconds pass.
        AppHarness.waitFor(() -> AppHarness.screen().contains("Log in with phone number"), 5000);
        String screen = AppHarness.screen();
        assertTrue(screen, screen.contains("[button] Log in with Facebook"));
        assertTrue(screen, screen.contains("[button] Log in with phone number"));
    }
}
