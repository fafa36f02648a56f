/*
 * Robolectric tests of the interest tab, whose pager holds a visitor list and a likes list, run
 * against the backend behind AppHarness. The static helpers are shared with
 * DialogFragmentViewerTest: openInterest starts the app and switches to the tab, addViewers
 * records profile views through the API, list finds the RecyclerView of one list type inside the
 * tab's child fragments, and settled and firstRow idle the main looper before reading the adapter
 * or the screen text. The tests cover the teaser without a subscription, paging by thirty, load
 * more, pull to refresh including a failed refresh, and the likes list.
 */
package com.dorvotia.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FragmentViewerTest {
    @After
    public void endApp() {
        AppHarness.freshProcess();
    }


    /** Starts the app for the user and opens the interest tab from the menu. */
    static ActivityDailyPick_ openInterest(String userId) {
        // The launch is expected to land on ActivityDailyPick_ directly; any other activity makes
        // the cast throw.
        ActivityDailyPick_ home = (ActivityDailyPick_) AppHarness.openMain(userId,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        home.findViewById(R.id.tv_menu_interest).performClick();
        // The result is not asserted here; callers find out through list() or their own waits.
        AppHarness.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof FragmentViewer, 5000);
        return home;
    }

    /** Users who looked at the profile of userId, oldest first, as the backend records views. */
    static void addViewers(String userId, String prefix, int count) {
        for (int i = 0; i < count; i++) {
            AppHarness.backend().addUser(prefix + i, "Viewer " + prefix + i, "female", "male", "1/1/1995");
            // Fetching userId's profile as viewer i is what records the view, so viewers are
            // stored in the order of the loop.
            AppHarness.call("GET", "api/v3/users/fb" + prefix + i + "/get_user" + userId);
        }
    }

    static XRecyclerView list(ActivityDailyPick_ home, FragmentListType type) {
        // A one-element array lets the lambda hand the found list back, since a captured local
        // cannot be reassigned.
        XRecyclerView[] found = new XRecyclerView[1];
        AppHarness.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each pass idles the looper 50 ms, then scans the child fragments of the container's
            // fragment; a FragmentList counts only once its view exists. If none turns up within 5
            // s the method returns null.
            for (Fragment f : home.getSupportFragmentManager().findFragmentById(R.id.fl_container).getChildFragmentManager().getFragments()) {
                if (f instanceof FragmentList && ((FragmentList) f).type == type && f.getView() != null) {
                    found[0] = f.getView().findViewById(R.id.recycler_content);
                }
            }
            return found[0] != null;
        }, 5000);
        return found[0];
    }

    static boolean settled(RecyclerView list, int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Exact equality: a list that is still growing, or holds one row too many, is not settled.
        return list.getAdapter().getItemCount() == count;
    }

    static String firstRow(RecyclerView list) {
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Returns the text of the whole screen, so callers check for a substring that only the top
        // row should contain.
        return AppHarness.screen();
    }

    /** A finger pulls the list down from its top. */
    static void pull(RecyclerView list) {
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long t = SystemClock.uptimeMillis();
        // Only a down at y 5 and an up at y 900, 100 ms later at the same x, are sent, with no
        // move events between them.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 900, 0));
    }

    @Test
    public void withoutSubscriptionTeaserBuyOpensSubscriptionOffer() {
        // The backend has no paywall settings for this user: the defaults have no texts.
        ActivityDailyPick_ home = openInterest("801");
        // Without a subscription the visitor tab stays hidden and the buy teaser shows instead.
        assertEquals(View.GONE, home.findViewById(R.id.ll_visitor_tab).getVisibility());
        String screen = AppHarness.screen();
        // The screen text is the failure message, so a failing run shows what was on screen.
        assertTrue(screen, screen.contains("[button] Get premium"));
        home.findViewById(R.id.tv_buy).performClick();
        View plans = DialogFragmentSubscriptionOfferTest.dialog(home, DialogFragmentSubscriptionOffer.class.getSimpleName());
        assertEquals("Continue", DialogFragmentSubscriptionOfferTest.text(plans, R.id.tv_yes));
        assertEquals("No thanks", DialogFragmentSubscriptionOfferTest.text(plans, R.id.tv_no));
    }

    @Test
    public void subscriberSeesVisitorsPagedByThirtyAndLikesWithRefreshAndLoadMore() {
        Backend backend = AppHarness.backend();
        backend.addUser("802", "Alex Doe", "male", "female", "4/12/1990");
        backend.setSubscription("802", "2030-01-01T00:00:00+00:00");
        addViewers("802", "802-v", 31);
        backend.addUser("802-l", "Liked Lee", "female", "male", "1/1/1994");
        // Fetching this endpoint as 802 records a like from 802 to "802-l", which should fill the
        // likes list with one row.
        AppHarness.call("GET", "api/v3/users/fb802/hang/802-l");

        ActivityDailyPick_ home = openInterest("802");
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_visitor_tab).getVisibility());
        XRecyclerView visitors = list(home, FragmentListType.VISITOR);
        // 31 viewers exist but the first page holds 30.
        assertTrue(AppHarness.waitFor(() -> settled(visitors, 30), 5000));
        // Newest first: the last viewer added, index 30, heads the list.
        assertTrue(firstRow(visitors).contains("Viewer 802-v30 viewed you"));

        // Load more: scrolled to the end, the next 30 bring the one left.
        visitors.scrollToPosition(29);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The scroll state is set by hand because scrollToPosition alone reports no idle scroll;
        // position 29 is the last row of the first page, and the load brings the 31st.
        visitors.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(AppHarness.waitFor(() -> settled(visitors, 31), 5000));

        // Pull to refresh: the list starts again from the newest visitor.
        addViewers("802", "802-n", 1);
        pull(visitors);
        assertTrue(AppHarness.waitFor(() -> settled(visitors, 30), 5000));
        // One more viewer makes 32, and the refresh returns only the first 30, led by "802-n0".
        assertTrue(firstRow(visitors).contains("Viewer 802-n0 viewed you"));

        // A refresh that fails ends its spinner: the next pull asks again.
        AppHarness.backend().drop("/viewers");
        pull(visitors);
        // A condition that never holds makes this a fixed half-second pause for the failed request
        // to finish.
        AppHarness.waitFor(() -> false, 500);
        AppHarness.backend().drop(null);
        addViewers("802", "802-m", 1);
        pull(visitors);
        // The new viewer can only show if the failed refresh released its state, so a refresh
        // stuck after an error fails this wait.
        assertTrue(AppHarness.waitFor(() -> firstRow(visitors).contains("Viewer 802-m0 viewed you"), 5000));

        XRecyclerView likes = list(home, FragmentListType.LIKE);
        assertTrue(AppHarness.waitFor(() -> settled(likes, 1), 5000));
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // The pager is moved to the likes page first so its rows are laid out; "Liked Lee, 3"
        // matches the name followed by any age from 30 to 39.
        assertTrue(firstRow(likes).contains("Liked Lee, 3"));
    }
}
