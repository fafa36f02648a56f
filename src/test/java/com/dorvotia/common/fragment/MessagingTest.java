package com.dorvotia.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private static final Backend BACKEND = AppHarness.backend();

    /** A signed-in user on the main screen, matched (date) with a friend who wrote "Hi there"; returns the conversation id. */
    private static String matchedUser(String me) {
        BACKEND.addUser(me, "Max Moe", "male", "female", "1/2/1990");
        BACKEND.addUser(me + "-f", "Nia Lane", "female", "male", "3/4/1992");
        BACKEND.addPicture(me + "-f", png());
        String convo = BACKEND.addMatch(me, me + "-f", true);
        BACKEND.addMessage(convo, me + "-f", "Hi there");
        return convo;
    }

    private static ActivityDailyPick_ inbox(String me) {
        ActivityDailyPick_ main = (ActivityDailyPick_) AppHarness.mainScreen(me);
        main.findViewById(R.id.tv_menu_messages).performClick();
        assertTrue(AppHarness.waitFor(() -> shown(main) instanceof InboxFragment && ((InboxFragment) shown(main)).mList != null, 5000));
        return main;
    }

    private static Fragment shown(Activity main) {
        return ((ActivityDailyPick_) main).getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** A finger pulls the view down from its top and lets go. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 900, 0));
    }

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
        assertTrue(AppHarness.waitFor(() -> AppHarness.screen().contains("Hi there"), 5000));
        assertTrue(AppHarness.screen(), AppHarness.screen().contains("Nia Lane"));

        BACKEND.addMessage(convo, "in1-f", "Still up?");
        InboxFragment inbox = (InboxFragment) shown(main);
        pullDown(inbox.mList);
        assertTrue(AppHarness.waitFor(() -> AppHarness.screen().contains("Still up?"), 5000));
        ListView list = inbox.mList.getRefreshableView();
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(AppHarness.waitFor(() -> shown(main) instanceof ChatFragment, 5000));
        assertEquals(convo, ((ChatFragment) shown(main)).mConversationId);
    }

    @Test
    public void emptyInboxButtonGoesBackToDeck() {
        BACKEND.addUser("in2", "Max Moe", "male", "female", "1/2/1990");
        ActivityDailyPick_ main = inbox("in2");
        View empty = main.findViewById(R.id.no_messages_view);
        assertTrue(AppHarness.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
        main.findViewById(R.id.btn_browse_friends).performClick();
        assertTrue(AppHarness.waitFor(() -> shown(main) instanceof FriendListFragment, 5000));
    }
}
