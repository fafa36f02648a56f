package com.dorvotia;

import android.app.Activity;
import android.content.Intent;

import com.dorvotia.common.activities.ActivityMain_;
import com.dorvotia.common.prefs.GlobalData_;

import java.io.File;

import standin.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (see README): launches ActivityMain_ as Android's launcher would, follows the screens it opens and
 * prints what the last one shows. -Dpng=FILE saves a picture of it. -Duser=ID signs in a returning user (past the
 * first-run tutorial) stored in the backend stand-in with three friends, so the app goes on to its main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String user = System.getProperty("user");
        if (user != null && !user.isEmpty()) {
            Backend backend = AppHarness.backend();
            backend.addUser(user, "Alex Doe", "male", "female", "4/12/1990");
            String[][] people = {{"Ann Lee", "5/20/1992"}, {"Bea Cruz", "1/3/1995"}, {"Cleo Park", "9/9/1993"}};
            for (int i = 0; i < people.length; i++) {
                backend.addUser(user + "-friend" + i, people[i][0], "female", "male", people[i][1]);
                backend.addFriends(user, user + "-friend" + i);
            }
            AppHarness.signIn(user);
            new GlobalData_(RuntimeEnvironment.getApplication()).hasShownTutorial().put(true);
        }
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
