/*
 * Drives the tutorial screen by signing in a user held by the backend, launching the app from its
 * launcher intent and following the chain of started activities into the tutorial. Gestures are
 * built as MotionEvent sequences and dispatched to the activity window. The main looper is
 * advanced in 16 ms steps while the decor view is drawn onto an off-screen bitmap, so pager
 * animations settle before positions are read. The first test checks that three swipes walk
 * through the pages, finish the tutorial and set the shown-tutorial flag, so a second launch goes
 * straight to the daily pick. The second checks touch handling after a cancelled drag.
 */
package com.dorvotia.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.common.prefs.GlobalData_;
import com.facebook.AccessToken;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    @Before
    public void freshProcess() {
        // Each test starts from a reset process, so a shown-tutorial flag left by an earlier test
        // cannot skip the tutorial.
        AppHarness.freshProcess();
    }

    @Test
    public void firstRunShowsTheTutorialOnceThroughItsSwipes() {
        AppHarness.backend().addUser("tutorial-1", "Tom", "male", "female", "1/2/1990");
        AppHarness.signIn("tutorial-1");
        // The launcher activity starts the pick screen, which in turn starts the tutorial; each
        // awaitNext waits up to 10 s for the next started activity.
        Activity pick = AppHarness.awaitNext(start(), 10000);
        Activity tutorial = AppHarness.awaitNext(pick, 10000);
        assertTrue(tutorial instanceof TutorialActivity);
        // The "female" preference given to addUser reaches the tutorial as a boolean intent extra.
        assertTrue(tutorial.getIntent().getBooleanExtra("match_female", false));
        ViewPager pages = tutorial.findViewById(R.id.vp_tutorial);

        // With dy -1 the drag goes upward from the centre of page 0's profile view, and the pager
        // moves to page 1.
        swipe(tutorial, page(tutorial, pages).findViewById(R.id.profile_view), 0, -1);
        assertEquals(1, pages.getCurrentItem());
        // On page 1 the expected direction is downward, so dy is +1 here.
        swipe(tutorial, page(tutorial, pages).findViewById(R.id.profile_view), 0, 1);
        assertEquals(2, pages.getCurrentItem());
        // On the last page a leftward drag on the nested pager ends the tutorial instead of
        // turning a page.
        swipe(tutorial, page(tutorial, pages).findViewById(R.id.viewpager), -1, 0);
        assertTrue(tutorial.isFinishing());
        assertTrue(new GlobalData_(tutorial).hasShownTutorial().get());

        // A second launch in the same process finds the flag set above.
        Activity again = AppHarness.awaitNext(start(), 10000);
        assertTrue(again instanceof ActivityDailyPick_);
        // waitFor returns false when the condition stays unmet for its 3 s, so this asserts that
        // the pick screen starts nothing further.
        assertFalse(AppHarness.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 3000));
    }

    /** After a drag the system cancels, the next touch moves the picture only once it passes the slop. */
    @Test
    public void touchAfterACancelledDragWaitsForTheSlop() {
        AppHarness.backend().addUser("tutorial-2", "Tom", "male", "female", "1/2/1990");
        AppHarness.signIn("tutorial-2");
        // The nested awaitNext calls skip the pick screen and reach the tutorial.
        Activity tutorial = AppHarness.awaitNext(AppHarness.awaitNext(start(), 10000), 10000);
        View image = page(tutorial, tutorial.findViewById(R.id.vp_tutorial)).findViewById(R.id.img_profile);
        int[] at = new int[2];
        image.getLocationOnScreen(at);
        // Screen coordinates of the image centre, the same frame that dispatchTouchEvent expects
        // on the activity window.
        float x = at[0] + image.getWidth() / 2f;
        float y = at[1] + image.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A 40 px downward drag that the system then cancels.
        tutorial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tutorial.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 40, 0));
        tutorial.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, x, y + 40, 0));
        // The translation the cancel leaves behind is the baseline, whatever its value.
        float left = image.getTranslationY();
        tutorial.dispatchTouchEvent(MotionEvent.obtain(t + 30, t + 30, MotionEvent.ACTION_DOWN, x, y, 0));
        // A fresh touch that moves only 2 px, which the test expects to stay under the touch slop.
        tutorial.dispatchTouchEvent(MotionEvent.obtain(t + 30, t + 40, MotionEvent.ACTION_MOVE, x, y + 2, 0));
        // Any movement of more than half a pixel away from the baseline fails the test.
        assertEquals(left, image.getTranslationY(), 0.5f);
    }

    @After
    public void signOut() {
        // Clears the current access token so that a later test in the same JVM does not start
        // signed in.
        AccessToken.setCurrentAccessToken(null);
    }

    private static Activity start() {
        return AppHarness.launch(ActivityMain_.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The page in view, once the pager has settled. */
    private static View page(Activity activity, ViewPager pages) {
        frames(activity, 1000);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View child = pages.getChildAt(i);
            // Pager children are not kept in page order, so the page in view is found by its left
            // edge matching the scroll offset, e.g. scrollX 2160 selects the child at left 2160.
            if (child.getLeft() - pages.getScrollX() == 0) return child;
        }
        // Reached when no child lines up, for example if the pager is still scrolling after the
        // frames.
        throw new AssertionError("no page in view");
    }

    /** Lets time pass with the screen drawing its frames, as the display would. */
    private static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out; a zero
        // width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps of 16 ms approximate 60 frames per second; 1000 ms gives 63 steps, with t running
        // from 0 to 992.
        for (long t = 0; t < millis; t += 16) {
            // Idling advances the clock and runs due tasks, and drawing afterwards lets animations
            // compute their next frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** A finger drag through the window from the view's centre, most of the screen's height or width, in the given direction. */
    private static void swipe(Activity activity, View view, int dx, int dy) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each 7% further along; the tenth reaches 70%, where the UP lands
        // at 110 ms. On a 1920 px tall window with dy -1, that is 1344 px upward.
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x + dx * root.getWidth() * 0.07f * i, y + dy * root.getHeight() * 0.07f * i, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP,
                x + dx * root.getWidth() * 0.7f, y + dy * root.getHeight() * 0.7f, 0));
        // 1.5 s of frames lets the page settle, or the activity finish, before the caller asserts.
        frames(activity, 1500);
    }
}
