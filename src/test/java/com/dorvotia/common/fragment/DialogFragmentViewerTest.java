/*
 * Robolectric tests for the dialog that opens when a row of the visitor list is tapped, run
 * against the backend that AppHarness exposes. openVisitors seeds a subscribed user with coins and
 * viewers, opens the interest tab through FragmentViewerTest's helpers and waits until the visitor
 * list holds exactly that many rows. openViewer then taps one row and returns the dialog's view.
 * Each test presses buttons in that view and polls backend endpoints or records until the expected
 * state shows, and the app process is reset after every test.
 */
package com.dorvotia.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentViewerTest {
    @After
    public void endApp() {
        AppHarness.freshProcess();
    }


    /** A subscriber with the given coins and visitors opens the interest tab. */
    public static ActivityDailyPick_ openVisitors(String userId, int coins, int visitors) {
        AppHarness.backend().addUser(userId, "Alex Doe", "male", "female", "4/12/1990");
        AppHarness.backend().setSubscription(userId, "2030-01-01T00:00:00+00:00");
        AppHarness.backend().setCoins(userId, coins);
        // Viewer ids are userId + "-v" + index, so user 811 with one visitor gets the single
        // viewer "811-v0".
        FragmentViewerTest.addViewers(userId, userId + "-v", visitors);
        ActivityDailyPick_ home = FragmentViewerTest.openInterest(userId);
        XRecyclerView list = FragmentViewerTest.list(home, FragmentListType.VISITOR);
        assertTrue(AppHarness.waitFor(() -> FragmentViewerTest.settled(list, visitors), 5000));
        return home;
    }

    /** Taps the visitor's row and returns the viewer dialog's view. */
    public static View openViewer(ActivityDailyPick_ home, int row) {
        XRecyclerView list = FragmentViewerTest.list(home, FragmentListType.VISITOR);
        // A RecyclerView only holds view holders for laid-out rows, so the row is scrolled into
        // view and the looper idled first; otherwise findViewHolderForAdapterPosition returns null
        // and the click throws.
        list.scrollToPosition(row);
        idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The dialog is looked up by its simple class name, so it must be shown under that tag for
        // the lookup to succeed.
        String tag = DialogFragmentViewer.class.getSimpleName();
        assertTrue(AppHarness.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000));
        idle();
        return ((DialogFragmentViewer) home.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    static void idle() {
        // Advances the paused main looper's clock by 1.5 s, running posted and delayed UI tasks
        // such as dialog transitions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    static boolean backendSays(String path, String text) {
        // A plain substring check on the raw response, so the expected JSON must match the
        // server's spacing exactly.
        return AppHarness.call("GET", path).contains(text);
    }

    @Test
    public void dateDownUndoAndCrushForACoinAreStored() {
        ActivityDailyPick_ home = openVisitors("811", 1, 1);
        View dialog = openViewer(home, 0);
        String likes = "api/v3/users/fb811/my_likes?page=1";

        dialog.findViewById(R.id.fl_like).performClick();
        // After the like button, the list must name the viewer and carry type_flag 1; after hook
        // (below) the same entry carries type_flag 0.
        assertTrue(AppHarness.waitFor(() -> backendSays(likes, "\"fb_id\":\"811-v0\"") && backendSays(likes, "\"type_flag\":1"), 5000));
        idle();
        dialog.findViewById(R.id.tv_undo).performClick();
        assertTrue(AppHarness.waitFor(() -> backendSays(likes, "\"results\":[]"), 5000));
        idle();
        dialog.findViewById(R.id.fl_hook).performClick();
        assertTrue(AppHarness.waitFor(() -> backendSays(likes, "\"type_flag\":0"), 5000));

        dialog.findViewById(R.id.fab_crush).performClick();
        // The crush spends the single seeded coin, so the balance reads 0.
        assertTrue(AppHarness.waitFor(() -> backendSays("api/v3/users/fb811/coins", "\"amount\":0"), 5000));
        assertTrue(dialog.findViewById(R.id.fab_crush).isSelected());
    }

    @Test
    public void reportWithChosenReasonAndBlockAreStored() {
        ActivityDailyPick_ home = openVisitors("812", 0, 2);
        View dialog = openViewer(home, 0);
        dialog.findViewById(R.id.iv_settings).performClick();
        // Item 0 of the settings dialog opens a second list; its item 1 is stored by the backend
        // as the reason "gender".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The list shows the newest viewer first, so row 0 is "812-v1", the second one added.
        assertTrue(AppHarness.waitFor(() -> "gender".equals(AppHarness.backend().report("812", "812-v1")), 5000));
        assertTrue(AppHarness.waitFor(() -> AppHarness.screen().contains(home.getString(R.string.profile_reported_title)), 5000));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Tapping the root view closes the first dialog before the second row is opened.
        dialog.findViewById(R.id.fl_root).performClick();
        idle();

        View other = openViewer(home, 1);
        other.findViewById(R.id.iv_settings).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(AppHarness.waitFor(() -> AppHarness.screen().contains(home.getString(R.string.profile_blocked_title)), 5000));
        // Fetching the blocked viewer's profile returns no results while the account itself still
        // exists in the backend.
        assertEquals("{\"results\":[]}", AppHarness.call("GET", "api/v3/users/fb812/get_user812-v0"));
        assertNotNull(AppHarness.backend().user("812-v0"));
    }
}
