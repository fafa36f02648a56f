package com.dorvotia;

import android.app.Activity;
import android.content.Intent;

import com.dorvotia.common.activities.ActivityMain_;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (see README): launches ActivityMain_ as Android's launcher would, follows the screens it opens and
 * prints what the last one shows. -Dpng=FILE saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = AppHarness.launch(ActivityMain_.class, launcher);
        for (Activity next; (next = AppHarness.awaitNext(screen, 5000)) != null; ) screen = next;
        AppHarness.waitFor(() -> false, 1500);
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        System.out.print(AppHarness.screen());
        String png = System.getProperty("png");
        if (png != null && !png.isEmpty()) AppHarness.png(new File(png));
    }
}
