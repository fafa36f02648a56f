/*
 * Robolectric tests that drive the messaging screens of the main activity end to end: the inbox
 * list with pull-to-refresh, chat polling and sending, error events posted on the Otto bus, the
 * friend profile and picture gallery, the friend photo dialog and the empty-inbox button. Each
 * test seeds users, matches, pictures and messages through the static BACKEND before opening a
 * screen. It then polls with AppHarness.waitFor until asynchronous loading has settled. Each test
 * uses its own user ids, so data seeded by one test is kept apart from another's in the shared
 * backend. Some tests swap the background executors to hold tasks back and replay them later,
 * which forces races such as leaving a screen before its fetch ends.
 */
package com.dorvotia.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.activities.ProfilePictureViewPagerActivity;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.events.ApiErrorEvent;
import com.dorvotia.common.events.BusProvider;
import com.squareup.otto.Subscribe;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.backend.Backend;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * Obtained once for the class and used by every test and by matchedUser, which
     * NotificationsTest also calls.
     */
    private static final Backend BACKEND = AppHarness.backend();

    @After
    public void closeScreens() {
        // Runs after each test, so screens opened by one test are not left open for the next.
        AppHarness.closeAll();
    }

    /** A signed-in user on the main screen, matched (date) with a friend who wrote "Hi there"; returns the conversation id. */
    public static String matchedUser(String me) {
        BACKEND.addUser(me, "Max Moe", "male", "female", "1/2/1990");
        BACKEND.addUser(me + "-f", "Nia Lane", "female", "male", "3/4/1992");
        // The friend gets one PNG picture, which the inbox row later shows as its round profile
        // image.
        BACKEND.addPicture(me + "-f", png());
        // The returned conversation id is what openChat's ChatFragment.mConversationId is compared
        // with.
        String convo = BACKEND.addMatch(me, me + "-f", true);
        BACKEND.addMessage(convo, me + "-f", "Hi there");
        return convo;
    }

    /**
     * Opens the main screen, taps the messages menu entry, and waits up to five seconds for an
     * InboxFragment whose mList exists; returning earlier would make callers' pullDown or
     * getRefreshableView hit a null list.
     */
    private static ActivityDailyPick_ inbox(String me) {
        ActivityDailyPick_ main = (ActivityDailyPick_) AppHarness.mainScreen(me);
        main.findViewById(R.id.tv_menu_messages).performClick();
        assertTrue(AppHarness.waitFor(() -> shown(main) instanceof InboxFragment && ((InboxFragment) shown(main)).mList != null, 5000));
        return main;
    }

    /**
     * The fragment currently in the fl_container slot; callers check it with instanceof before
     * casting it to the screen they expect.
     */
    private static Fragment shown(Activity main) {
        return ((ActivityDailyPick_) main).getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** A finger pulls the view down from its top and lets go. */
    private static void pullDown(View view) {
        // Every event of the gesture carries the same down time and event time t.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Thirty moves in 30-pixel steps, from y 30 to y 900, after a touch at y 10, giving one
        // continuous drag of 890 pixels downward rather than a single jump.
        for (int y = 30; y <= 900; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 900, 0));
    }

    /**
     * Encodes a blank 8 by 8 RGB image as PNG bytes, so the backend holds a picture that can
     * really be decoded; an IOException is rethrown unchecked so callers need no throws clause.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    @Test
    public void inboxListsRefreshesAndOpensChat() {
        String convo = matchedUser("in1");
        ActivityDailyPick_ main = inbox("in1");
        // The first fetch must already show the friend's last message before the refresh part
        // starts.
        assertTrue(AppHarness.waitFor(() -> AppHarness.screen().contains("Hi there"), 5000));
        assertTrue(AppHarness.screen(), AppHarness.screen().contains("Nia Lane"));

        // This message exists only on the backend, so it can reach the screen only through the
        // pull-to-refresh below.
        BACKEND.addMessage(convo, "in1-f", "Still up?");
        InboxFragment inbox = (InboxFragment) shown(main);
        pullDown(inbox.mList);
        assertTrue(AppHarness.waitFor(() -> AppHarness.screen().contains("Still up?"), 5000));
        ListView list = inbox.mList.getRefreshableView();
        // The adapter count includes the refreshable list's header and footer views; with them
        // subtracted, one row must remain, so the refresh updates the conversation row rather than
        // adding a second one.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // The first conversation row comes right after the header views, so its position equals
        // getHeaderViewsCount().
        ImageView picture = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.img_profile);
        // The profile picture loads asynchronously and counts as loaded once the image view holds
        // a RoundedBitmapDrawable.
        assertTrue(AppHarness.waitFor(() -> picture.getDrawable() instanceof RoundedBitmapDrawable, 5000));
        // Tapping the row must open the chat of the conversation that matchedUser seeded.
        assertEquals(convo, openChat(main).mConversationId);
    }

    /**
     * Waits for at least one row beyond the headers and footers, clicks the first one, then waits
     * for a ChatFragment whose adapter holds a message, so the returned chat has already loaded
     * its thread. performItemClick gets a null view and id 0, so the inbox's item handling works
     * from the position alone.
     */
    private static ChatFragment openChat(ActivityDailyPick_ main) {
        ListView list = ((InboxFragment) shown(main)).mList.getRefreshableView();
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 5000));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(AppHarness.waitFor(() -> shown(main) instanceof ChatFragment && ((ChatFragment) shown(main)).mAdapter.getCount() > 0, 5000));
        return (ChatFragment) shown(main);
    }

    /** The error events the API posts. */
    public static class Errors {
        /**
         * Copy-on-write because events may be added from whichever thread posts them while the
         * test thread reads the list.
         */
        final List<ApiErrorEvent> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onApiError(ApiErrorEvent event) {
            seen.add(event);
        }
    }

    @Test
    public void inboxReportsAFailedTokenRefreshAndListsAfterARefreshedOne() {
        matchedUser("in3");
        ActivityDailyPick_ main = (ActivityDailyPick_) AppHarness.mainScreen("in3");
        Errors errors = new Errors();
        BusProvider.get().register(errors);
        // With the user's tokens expired, opening the inbox needs a token refresh; making
        // refresh_token fail is expected to post an ApiErrorEvent.
        BACKEND.expireTokens("in3");
        BACKEND.fail("refresh_token");
        try {
            main.findViewById(R.id.tv_menu_messages).performClick();
            assertTrue(AppHarness.waitFor(() -> !errors.seen.isEmpty(), 5000));
        } finally {
            BACKEND.fail(null);
        }
        assertTrue(AppHarness.waitFor(() -> shown(main) instanceof InboxFragment && ((InboxFragment) shown(main)).mList != null, 5000));
        // Once the failure is cleared, a manual pull-to-refresh must refresh the token and list
        // the seeded message.
        pullDown(((InboxFragment) shown(main)).mList);
        assertTrue(AppHarness.waitFor(() -> AppHarness.screen().contains("Hi there"), 5000));
    }

    @Test
    public void chatPollsAndSends() {
        String convo = matchedUser("ch1");
        ChatFragment chat = openChat(inbox("ch1"));
        assertEquals("Hi there", chat.mAdapter.getItem(0).text);
        // Added only on the backend, so the chat must pick it up by polling, with no user action,
        // bringing its count to two.
        BACKEND.addMessage(convo, "ch1-f", "Anyone?");
        assertTrue(AppHarness.waitFor(() -> chat.mAdapter.getCount() == 2, 5000));

        chat.mMessage.setText("Hello back");
        chat.btnSend.performClick();
        // The sent message is in the adapter immediately, at index 2 after the two received ones,
        // before any wait for the backend.
        assertEquals("Hello back", chat.mAdapter.getItem(2).text);
        assertTrue(AppHarness.waitFor(() -> BACKEND.messages(convo).contains("Hello back"), 5000));

        // A second tap with no new text typed; afterwards the backend and the adapter must both
        // still hold exactly three messages, so this tap sends nothing.
        chat.btnSend.performClick();
        // A condition that never holds makes waitFor simply let a full second pass; its false
        // result is ignored.
        AppHarness.waitFor(() -> false, 1000);
        assertEquals(3, BACKEND.messages(convo).size());
        assertEquals(3, chat.mAdapter.getCount());
    }

    /** Each time the chat is left, its polling thread ends. */
    @Test
    public void chatLeftAndReopenedKeepsNoPollingThreads() {
        matchedUser("ch4");
        ActivityDailyPick_ main = inbox("ch4");
        openChat(main);
        // Snapshot of the scheduled-executor threads while the chat is open, its polling thread
        // included.
        Set<Thread> before = scheduledThreads();
        // Each pause and resume stops and restarts the chat's polling; threads that did not end on
        // pause would pile up, one per cycle.
        for (int i = 0; i < 3; i++) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // After the last pause, the live scheduled threads must all be in the snapshot;
        // containsAll passes when threads have ended and fails on any thread that was not there
        // before.
        assertTrue(AppHarness.waitFor(() -> before.containsAll(scheduledThreads()), 3000));
        // Resumed again so the activity is in its normal state when closeScreens runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    /** The live threads that serve a scheduled executor. */
    private static Set<Thread> scheduledThreads() {
        // Thread.getAllStackTraces lists only live threads, so ended ones drop out; a thread
        // counts when any frame of its stack is in a class whose name contains
        // ScheduledThreadPoolExecutor, which includes idle workers waiting on the executor's
        // queue.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().contains("ScheduledThreadPoolExecutor")))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    @Test
    public void chatReportsAThreadThatFailsToLoad() {
        String convo = matchedUser("ch3");
        openChat(inbox("ch3"));
        Errors errors = new Errors();
        BusProvider.get().register(errors);
        // Fails calls on this conversation's bangs/ path while the chat is open, so the chat's
        // next load of the thread fails and must post an ApiErrorEvent.
        BACKEND.fail("bangs/" + convo);
        try {
            assertTrue(AppHarness.waitFor(() -> !errors.seen.isEmpty(), 5000));
        } finally {
            BACKEND.fail(null);
        }
    }

    @Test
    public void matchOpensNewEmptyChat() {
        BACKEND.addUser("ch2", "Max Moe", "male", "female", "1/2/1990");
        BACKEND.addUser("ch2-f", "Nia Lane", "female", "male", "3/4/1992");
        // The friend's earlier like of type hang is what the user's setHang call below answers.
        BACKEND.addLike("ch2-f", "ch2", "hang");
        ActivityDailyPick_ main = (ActivityDailyPick_) AppHarness.mainScreen("ch2");
        // Called directly on the generated API service rather than through the UI; a chat for the
        // new match is expected to open.
        BwfApiV3Service_.getInstance_(main).setHang("Nia Lane", "ch2-f", true);
        // The wait ends only once the chat's loading view is gone, so the checks below see the
        // state after loading; eight seconds allow for the match call followed by the chat load.
        assertTrue(AppHarness.waitFor(() -> shown(main) instanceof ChatFragment && ((ChatFragment) shown(main)).mLoadingView.getVisibility() == View.GONE, 8000));
        ChatFragment chat = (ChatFragment) shown(main);
        // A new chat starts with no messages and takes its conversation type from the like.
        assertTrue(chat.mIsNewChat);
        assertEquals(0, chat.mAdapter.getCount());
        assertEquals("hang", chat.mConvoType);
    }

    @Test
    public void friendPictureOpensGalleryAndFullScreenPhoto() {
        matchedUser("ga1");
        // A second picture on top of the one from matchedUser, so the profile's gallery pager must
        // hold two pages.
        BACKEND.addPicture("ga1-f", png());
        ActivityDailyPick_ main = inbox("ga1");
        openChat(main).getView().findViewById(R.id.img_friend).performClick();
        assertTrue(AppHarness.waitFor(() -> shown(main) instanceof FriendProfileFragment
                && ((FriendProfileFragment) shown(main)).mGalleryPager.getAdapter().getCount() == 2, 5000));

        ProfilePictureFragment page = page(main);
        page.mImageView.performClick();
        // Tapping the page's image starts the full-screen gallery activity, which awaitNext waits
        // for.
        Activity gallery = AppHarness.awaitNext(main, 3000);
        assertTrue(gallery instanceof ProfilePictureViewPagerActivity);
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.vp_gallery)).getAdapter().getCount());
        ((PhotoView) page((FragmentActivity) gallery).mImageView).getOnPhotoTapListener().onPhotoTap(null, 0.5f, 0.5f);
        // The tap sent just above, at the centre of the full-screen photo and straight to the
        // PhotoView listener, must finish the gallery activity.
        assertTrue(gallery.isFinishing());
    }

    /** The friend's profile, left before its fetch ends and the fetch brings no friend: nothing fails. */
    @Test
    public void friendProfileLeftBeforeAFailedFetchEnds() {
        matchedUser("ga2");
        ActivityDailyPick_ main = inbox("ga2");
        ChatFragment chat = openChat(main);
        // Drops the get_user call for the friend, so the profile fetch brings back no friend.
        BACKEND.drop("get_userga2-f");
        List<Runnable> held = new ArrayList<>();
        // Tasks given to BackgroundExecutor are collected rather than run, so the profile's fetch
        // cannot end before the profile is left.
        BackgroundExecutor.setExecutor(held::add);
        try {
            chat.getView().findViewById(R.id.img_friend).performClick();
            assertTrue(AppHarness.waitFor(() -> shown(main) instanceof FriendProfileFragment && shown(main).getView() != null, 5000));
            // Leaves the profile while its fetch is still held.
            main.getSupportFragmentManager().popBackStackImmediate();
        } finally {
            // The default executor comes back even if the wait above fails, and before the held
            // tasks run, so anything they start runs normally.
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        try {
            // Replays the held fetch after its fragment is gone; the one-second wait lets it
            // finish with its empty result.
            held.forEach(BackgroundExecutor.DEFAULT_EXECUTOR::execute);
            AppHarness.waitFor(() -> false, 1000);
        } finally {
            BACKEND.drop(null);
        }
        // The chat must still be the screen shown once the late result has come in.
        assertTrue(shown(main) instanceof ChatFragment);
    }

    private static ProfilePictureFragment page(FragmentActivity activity) {
        // Waits for any ProfilePictureFragment among the activity's fragments and returns the
        // first in getFragments order, which is not necessarily the pager's current page.
        assertTrue(AppHarness.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProfilePictureFragment), 3000));
        return (ProfilePictureFragment) activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ProfilePictureFragment).findFirst().get();
    }

    /** The main screen of {@code me}, whose friend me-f has two pictures. */
    private static ActivityDailyPick_ friendWithPictures(String me) {
        BACKEND.addUser(me, "Max Moe", "male", "female", "1/2/1990");
        BACKEND.addUser(me + "-f", "Nia Lane", "female", "male", "3/4/1992");
        BACKEND.addPicture(me + "-f", png());
        BACKEND.addPicture(me + "-f", png());
        return (ActivityDailyPick_) AppHarness.mainScreen(me);
    }

    /** Shows the friend's photo dialog and waits for its view. */
    private static FragmentUserPhoto showUserPhoto(ActivityDailyPick_ main, String friendId) {
        Bundle args = new Bundle();
        // The friend is read through the API service and passed as a Serializable argument under
        // KEY_FRIEND.
        args.putSerializable(FragmentUserPhoto.KEY_FRIEND, BwfApiV3Service_.getInstance_(main).getFriend(friendId));
        FragmentUserPhoto photos = new FragmentUserPhoto();
        photos.setArguments(args);
        photos.show(main.getSupportFragmentManager(), "photos");
        // DialogFragment.show commits its transaction asynchronously, so the dialog's view exists
        // only after the transaction has run.
        assertTrue(AppHarness.waitFor(() -> photos.getView() != null, 3000));
        return photos;
    }

    @Test
    public void userPhotoShowsFriendPhotosOneByOne() {
        FragmentUserPhoto photos = showUserPhoto(friendWithPictures("up1"), "up1-f");
        TextView index = photos.getView().findViewById(R.id.tv_index);
        // The index label is filled in asynchronously, and the dialog starts at the position
        // labelled 2 of 3.
        assertTrue(AppHarness.waitFor(() -> "2 of 3".equals(index.getText().toString()), 5000));
        ((ViewPager) photos.getView().findViewById(R.id.vp_photo)).setCurrentItem(2);
        // Moving the pager to item 2 must update the label at once, with no wait.
        assertEquals("3 of 3", index.getText().toString());
    }

    /** Paused before its photo check ran, the dialog checks again when it resumes. */
    @Test
    public void userPhotoPausedDuringItsCheckShowsThePhotosOnResume() {
        ActivityDailyPick_ main = friendWithPictures("up2");
        List<Runnable> held = new ArrayList<>();
        // Robolectric runs AsyncTasks through ShadowPausedAsyncTask; overriding its executor holds
        // back the dialog's photo check so that it has not run when the activity pauses.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        FragmentUserPhoto photos;
        try {
            photos = showUserPhoto(main, "up2-f");
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        } finally {
            // Null restores the default executor, including when showing the dialog fails.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The held tasks run on the real thread pool while the activity is paused, so whatever
        // they produce comes in while paused; the resume must then check again and show the
        // photos.
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        TextView index = photos.getView().findViewById(R.id.tv_index);
        assertTrue(AppHarness.waitFor(() -> "2 of 3".equals(index.getText().toString()), 5000));
    }

    @Test
    public void emptyInboxButtonGoesBackToDeck() {
        // Only the user is seeded, with no match, so the inbox has no conversation and must show
        // no_messages_view.
        BACKEND.addUser("in2", "Max Moe", "male", "female", "1/2/1990");
        ActivityDailyPick_ main = inbox("in2");
        View empty = main.findViewById(R.id.no_messages_view);
        assertTrue(AppHarness.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
        // The empty view's button must lead back to the friend list.
        main.findViewById(R.id.btn_browse_friends).performClick();
        assertTrue(AppHarness.waitFor(() -> shown(main) instanceof FriendListFragment, 5000));
    }
}
