/*
 * Robolectric tests of the card deck in FriendListFragment, taken from the app's launch with a
 * signed-in user whose social graph seed() builds in the backend. launch() signs in, marks the
 * tutorial and skip-user screens as seen and turns on friends of friends, then main() follows the
 * launch activities until ActivityDailyPick_ shows. deck() waits until the pager adapter holds the
 * expected cards plus a closing page; the tests then drive the cards through ProfileView modes,
 * bus events and button clicks, and poll the backend's likes, coins and user records. They cover
 * dating, downing, undo and skip, the profile dialog, crushes and coins, matches going on to chat,
 * mutual friends, daily picks and their closing message, the one-time intros, and preferences sent
 * with the next request.
 */
package com.dorvotia.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.dorvotia.AppHarness.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.activities.ActivityMain_;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.dialogs.AgeVerificationDialog;
import com.dorvotia.common.dialogs.AgeVerificationDialog_;
import com.dorvotia.common.dialogs.MatchDialog;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.ExpandProfileMoreFragmentEvent;
import com.dorvotia.common.events.GoToFriendAtPositionEvent;
import com.dorvotia.common.events.ShowMutualFriendEvent;
import com.dorvotia.common.events.SuperchargeActivateEvent;
import com.dorvotia.common.model.MutualFriend;
import com.dorvotia.common.prefs.GlobalData_;
import com.dorvotia.common.prefs.UserPrefs_;
import com.dorvotia.common.util.Purchase;
import com.dorvotia.common.views.NoMoreFriendsView;
import com.dorvotia.common.views.ProfileMode;
import com.dorvotia.common.views.ProfileView.Direction;
import com.dorvotia.flavor.fragment.DialogFragmentCoinStore;
import com.google.gson.JsonObject;
import com.jaygoo.widget.RangeSeekBar;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.backend.Backend;

/** The card deck, its profile dialog, crush and match, from the app's start with a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class FriendListFragmentTest {
    private final Backend backend = AppHarness.backend();

    @Before
    public void freshProcess() {
        AppHarness.freshProcess();
    }

    /** A man interested in women, with three women (and one man) among his friends of friends. */
    private void seed(String me) {
        // All four friends of friends are born 5/20/1992 and interested in men; indexes 0 to 2 are
        // women and index 3 is a man, so a man looking for women gets three cards.
        backend.addUser(me, "Alex Doe", "male", "female", "4/12/1990");
        backend.addUser(me + "-friend", "Sam Roe", "male", "female", "2/2/1990");
        backend.addFriends(me, me + "-friend");
        String[] women = {"Ann Lee", "Bea Cruz", "Cleo Park"};
        for (int i = 0; i < 4; i++) {
            backend.addUser(me + "-fof" + i, i < 3 ? women[i] : "Max Fox", i < 3 ? "female" : "male", "male", "5/20/1992");
            backend.addFriends(me + "-friend", me + "-fof" + i);
        }
    }

    private ActivityDailyPick_ start(String me) {
        return main(launch(me));
    }

    private static Activity launch(String me) {
        AppHarness.signIn(me);
        GlobalData_ global = new GlobalData_(RuntimeEnvironment.getApplication());
        // Both flags are set so the launch goes straight to the main screen without the tutorial
        // or skip screens.
        global.hasShownTutorial().put(true);
        global.hasShownSkipUser().put(true);
        // Friends of friends are off by default (UserPrefs); this user has them on.
        new UserPrefs_(RuntimeEnvironment.getApplication()).matchFriendsOfFriends().put(true);
        // The returned activity is the first screen of the launch, not yet the deck.
        return AppHarness.launch(ActivityMain_.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Follows the screens the launch opens up to the main screen. */
    private static ActivityDailyPick_ main(Activity screen) {
        while (!(screen instanceof ActivityDailyPick_)) {
            // Each step waits up to 5 s for the next started activity; a null means the chain
            // stalled, and the assertion stops the loop.
            screen = AppHarness.awaitNext(screen, 5000);
            assertNotNull(screen);
        }
        return (ActivityDailyPick_) screen;
    }

    /** As AppHarness.waitFor, with the main looper's clock going on too, so delayed UI work runs. */
    private FriendListFragment deck(ActivityDailyPick_ main, int cards) {
        FriendListFragment deck = (FriendListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The adapter holds one page more than the cards: the closing NoMoreFriendsView page, so 3
        // cards give a count of 4.
        assertTrue(AppHarness.screen(), waitFor(() -> deck.mAdapter.getCount() == cards + 1, 5000));
        return deck;
    }

    private void await(String from, String to, String like) {
        // A null like waits for the backend to hold no like at all between the two users, which is
        // how an undo is checked.
        assertTrue(like + " " + to, waitFor(() -> like == null ? backend.likeOf(from, to) == null
                : like.equals(backend.likeOf(from, to)), 5000));
    }

    @Test
    public void deckSendsDateDownUndoSkipAndEndsWithStartAgain() {
        seed("fl501");
        FriendListFragment deck = deck(start("fl501"), 3);
        assertEquals("Ann Lee", deck.mAdapter.getFriend(0).name);
        assertEquals("Cleo Park", deck.mAdapter.getFriend(2).name);

        // Swiping the first card up stores "hang" and moves the pager to the next card.
        deck.mAdapter.getViewAt(0).updateProfileMode(Direction.UP);
        await("fl501", "fl501-fof0", "hang");
        assertTrue(waitFor(() -> deck.mFriendPager.getCurrentItem() == 1, 3000));
        // Setting card 0 back to NONE takes the stored like away again.
        deck.mAdapter.getViewAt(0).setProfileMode(ProfileMode.NONE);
        await("fl501", "fl501-fof0", null);
        deck.mAdapter.getViewAt(1).updateProfileMode(Direction.DOWN);
        await("fl501", "fl501-fof1", "bang");
        assertTrue(waitFor(() -> deck.mFriendPager.getCurrentItem() == 2, 3000));
        // Index 3 is the closing page, so card 2 is skipped without a swipe, and after a 300 ms
        // pause no like may exist for it.
        deck.mFriendPager.setCurrentItem(3, false);
        waitFor(() -> false, 300);
        assertNull(backend.likeOf("fl501", "fl501-fof2"));

        View end = deck.mFriendPager.findViewById(R.id.btn_start_again);
        assertTrue(findParent(end) instanceof NoMoreFriendsView);
        end.performClick();
        // Starting again clears the stored down for card 1 and reloads the deck to three cards
        // plus the closing page, back at position 0.
        await("fl501", "fl501-fof1", null);
        assertTrue(waitFor(() -> deck.mAdapter.getCount() == 4 && deck.mFriendPager.getCurrentItem() == 0, 5000));
    }

    /** A friend shown from the last card comes in after it, and the deck moves on to them. */
    @Test
    public void friendShownFromTheLastCardBecomesTheNextCard() {
        seed("fl511");
        FriendListFragment deck = deck(start("fl511"), 3);
        deck.mFriendPager.setCurrentItem(2, false);
        BusProvider.get().post(new ShowMutualFriendEvent(new MutualFriend("Sam Roe", "fl511-friend", "male")));
        // From the last card at index 2, the shown friend is inserted at index 3, right after it,
        // while the card at 2 stays in place.
        assertTrue(waitFor(() -> deck.mFriendPager.getCurrentItem() == 3, 3000));
        assertEquals("fl511-friend", deck.mAdapter.getFriend(3).fbId);
        assertEquals("Cleo Park", deck.mAdapter.getFriend(2).name);
    }

    /** The deck's request meets the age check: the birth date picked in its dialog is stored, and the cards come. */
    @Test
    public void ageCheckFromTheDeckEndsWithTheCardsOnceTheDateIsPicked() {
        seed("fl510");
        Activity launch = launch("fl510");
        // Waiting for the launch activity to start its successor lets its own age check pass
        // before the date of birth is removed.
        assertTrue(waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null, 5000));
        // Past the launch's own check, the server asks this account for its birth date again.
        backend.user("fl510").remove("dob");
        ActivityDailyPick_ main = main(launch);
        String tag = AgeVerificationDialog_.class.getSimpleName();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000));
        DatePickerDialog picker = (DatePickerDialog) ((AgeVerificationDialog) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // DatePicker months count from 0, so (1991, 2, 3) is 3 March 1991, stored as "3/3/1991" in
        // month/day/year form.
        picker.updateDate(1991, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> backend.user("fl510").has("dob"), 5000));
        assertEquals("3/3/1991", backend.user("fl510").get("dob").getAsString());
        assertEquals("Ann Lee", deck(main, 3).mAdapter.getFriend(0).name);
    }

    private static View findParent(View view) {
        while (view != null && !(view instanceof NoMoreFriendsView)) view = (View) view.getParent();
        return view;
    }

    @Test
    public void profileDialogShowsDetailsSendsDateUndoDownAndCrushForOneCoin() throws IOException {
        seed("fl502");
        backend.user("fl502-fof0").addProperty("work", "Nurse");
        backend.user("fl502-fof0").addProperty("school", "City College");
        backend.user("fl502-fof0").addProperty("about_me", "Likes hiking");
        backend.user("fl502-fof0").addProperty("loc_name", "Boston");
        // One coin: enough for exactly one crush, and the second crush below meets an empty
        // balance.
        backend.setCoins("fl502", 1);
        // Three solid-colour images, so the photo pager should hold 3 pictures after the profile
        // picture.
        for (int rgb : new int[] {0xff0000, 0x00ff00, 0x0000ff}) backend.addPicture("fl502-fof0", AccountTest.png(rgb));
        ActivityDailyPick_ main = start("fl502");
        FriendListFragment deck = deck(main, 3);
        DialogFragmentProfile profile = open(main, deck, 0);
        String screen = AppHarness.screen();
        // The age is the whole years from 20 May 1992 to today, shown after the name as ", " plus
        // that number.
        for (String text : new String[] {"Ann Lee", ", " + Period.between(LocalDate.of(1992, 5, 20), LocalDate.now()).getYears(), "Boston", "Nurse", "City College", "Likes hiking"}) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }
        ViewPager photos = profile.getView().findViewById(R.id.vp_photo);
        // The square profile picture first, as the dialog puts it, then each of the three pictures.
        assertTrue(waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1 + 3, 3000));
        profile.getView().findViewById(R.id.fl_like).performClick();
        await("fl502", "fl502-fof0", "hang");
        profile.getView().findViewById(R.id.tv_undo).performClick();
        await("fl502", "fl502-fof0", null);
        profile.getView().findViewById(R.id.fl_hook).performClick();
        await("fl502", "fl502-fof0", "bang");
        profile.getView().findViewById(R.id.fab_crush).performClick();
        await("fl502", "fl502-fof0", "crush");
        // The crush spends the single coin, leaving 0.
        assertEquals(0, backend.coins("fl502"));

        profile.dismiss();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(DialogFragmentProfile.class.getSimpleName()) == null, 3000));
        open(main, deck, 1).getView().findViewById(R.id.fab_crush).performClick();
        // With no coins the crush stores no like after a half-second pause and opens the coin
        // store instead.
        waitFor(() -> false, 500);
        assertNull(backend.likeOf("fl502", "fl502-fof1"));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(DialogFragmentCoinStore.class.getSimpleName()));
    }

    /** A tap on a card (the gesture ProfileView turns into this event) opens its profile. */
    private DialogFragmentProfile open(ActivityDailyPick_ main, FriendListFragment deck, int card) {
        // Posting the event on the bus opens the profile dialog for that friend, found afterwards
        // by its class-name tag.
        BusProvider.get().post(new ExpandProfileMoreFragmentEvent(deck.mAdapter.getFriend(card)));
        String tag = DialogFragmentProfile.class.getSimpleName();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null, 3000));
        return (DialogFragmentProfile) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void returnedDownShowsMatchAndGoesOnToChat() {
        ActivityDailyPick_ main = matchShown("fl503");
        MatchDialog match = (MatchDialog) main.getSupportFragmentManager().findFragmentByTag(MatchDialog.class.getSimpleName());
        assertNotNull(match.getView().findViewById(R.id.img_user));
        assertNotNull(match.getView().findViewById(R.id.img_friend));
        // No tap on the match dialog is made: the chat for the matched friend replaces the deck on
        // its own within 5 s.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof ChatFragment, 5000));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertEquals("fl503-fof0", chat.mFriendId);
    }

    /** A match shown as the app goes to the background goes on to the chat when the user comes back. */
    @Test
    public void matchLeftInTheBackgroundGoesOnToChatOnReturn() {
        ActivityDailyPick_ main = matchShown("fl513");
        ActivityController<?> app = AppHarness.controller(main);
        // The activity is paused, stopped and its state saved, then left in the background for 2.5
        // s before it restarts and resumes.
        app.pause().stop().saveInstanceState(new Bundle());
        waitFor(() -> false, 2500);
        app.restart().resume();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof ChatFragment, 5000));
    }

    /** The user downs the first card, a friend of a friend who downed them before, and the match dialog shows. */
    private ActivityDailyPick_ matchShown(String me) {
        seed(me);
        // The first card's user has already downed this user, so downing them back makes a match.
        backend.addLike(me + "-fof0", me, "bang");
        ActivityDailyPick_ main = start(me);
        deck(main, 3).mAdapter.getViewAt(0).updateProfileMode(Direction.DOWN);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(MatchDialog.class.getSimpleName()) != null, 5000));
        return main;
    }

    /** A friend of a friend dated before and shown again from a mutual friend comes back with the date. */
    @Test
    public void mutualFriendShownOnTheDeckKeepsTheDateSentBefore() {
        seed("fl514");
        backend.addLike("fl514", "fl514-fof1", "hang");
        ActivityDailyPick_ main = start("fl514");
        // Only two cards come, since the user already dated card 1 and the backend leaves that
        // user out of the deck.
        FriendListFragment deck = deck(main, 2);
        BusProvider.get().post(new ShowMutualFriendEvent(new MutualFriend("Bea Cruz", "fl514-fof1", "female")));
        // Shown again from a mutual friend, that user returns with the earlier date as SWIPED_UP.
        assertTrue(waitFor(() -> deck.mAdapter.findFriendById("fl514-fof1") != null
                && deck.mAdapter.findFriendById("fl514-fof1").getProfileMode() == ProfileMode.SWIPED_UP, 5000));
    }

    /** The picks end in their message: its buy button offers the subscription, its free-picks button redeems them. */
    @Test
    public void dailyPicksLoadAsADeckEndingInNoMorePicks() {
        seed("fl504");
        JsonObject message = new JsonObject();
        message.addProperty("title", "That's all for today");
        message.addProperty("button_title", "Get more");
        // The first button's target is the buy address from the app's resources and the second's
        // is the free-picks address; the test expects these to open the subscription offer and to
        // redeem picks.
        message.addProperty("target", RuntimeEnvironment.getApplication().getString(R.string.buy_target_url));
        message.addProperty("button2_title", "Get free picks");
        message.addProperty("target2", RuntimeEnvironment.getApplication().getString(R.string.get_free_pick_target_url));
        backend.setDailyPicksMessage("fl504", message);
        ActivityDailyPick_ main = start("fl504");
        FriendListFragment picks = dailyPicks(main);
        // Every page but the closing one must be a woman, matching the user's interest.
        for (int i = 0; i < picks.mAdapter.getCount() - 1; i++) {
            assertEquals("female", backend.user(picks.mAdapter.getFriend(i).fbId).get("gender").getAsString());
        }
        picks.mAdapter.getViewAt(0).updateProfileMode(Direction.UP);
        await("fl504", picks.mAdapter.getFriend(0).fbId, "hang");
        View readArticle = lastPage(picks);
        View freePicks = picks.mFriendPager.findViewById(R.id.btn_get_free_picks);
        assertEquals("Get free picks", ((TextView) freePicks).getText().toString());
        readArticle.performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(DialogFragmentSubscriptionOffer.class.getSimpleName()) != null, 3000));
        freePicks.performClick();
        // The free-picks click is checked by the backend marking the user with "picks_redeemed".
        assertTrue(waitFor(() -> backend.user("fl504").has("picks_redeemed"), 5000));
    }

    /** A picks message with no target: its button opens nothing. */
    @Test
    public void noMorePicksButtonWithoutATargetOpensNothing() {
        seed("fl512");
        JsonObject message = new JsonObject();
        message.addProperty("title", "That's all for today");
        message.addProperty("button_title", "OK");
        backend.setDailyPicksMessage("fl512", message);
        ActivityDailyPick_ main = start("fl512");
        View readArticle = lastPage(dailyPicks(main));
        // Earlier launches are cleared so only an activity started by this click could be found.
        shadowOf(main).clearNextStartedActivities();
        readArticle.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the daily picks from the deck's menu, once the deck and then the picks have loaded. */
    private FriendListFragment dailyPicks(ActivityDailyPick_ main) {
        // The deck is loaded first so the menu click replaces a settled screen.
        deck(main, 3);
        main.findViewById(R.id.tv_menu_daily_picks).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof FriendListFragment
                && ((FriendListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container)).mIsDailyPicksShowing, 3000));
        FriendListFragment picks = (FriendListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // More than one page means at least one pick besides the closing message.
        assertTrue(waitFor(() -> picks.mAdapter.getCount() > 1, 5000));
        return picks;
    }

    /** Moves the picks to their closing message and returns its read button. */
    private static View lastPage(FriendListFragment picks) {
        // The closing message is always the last page, at count - 1.
        picks.mFriendPager.setCurrentItem(picks.mAdapter.getCount() - 1, false);
        assertTrue(waitFor(() -> picks.mFriendPager.findViewById(R.id.btn_read_article) != null, 3000));
        return picks.mFriendPager.findViewById(R.id.btn_read_article);
    }

    @Test
    public void incomingCrushIsAskedOnceAndAcceptingSendsDown() {
        seed("fl505");
        // The second friend of a friend has crushed this user before the app starts.
        backend.addLike("fl505-fof1", "fl505", "crush");
        ActivityDailyPick_ main = start("fl505");
        String tag = DialogFragmentNewDownCrush.class.getSimpleName();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000));
        assertTrue(AppHarness.screen().contains("Bea Cruz"));
        ((DialogFragmentNewDownCrush) main.getSupportFragmentManager().findFragmentByTag(tag)).getView()
                .findViewById(R.id.tv_accept).performClick();
        // Accepting sends a down back; since the other side's crush is already stored, a match
        // dialog follows.
        await("fl505", "fl505-fof1", "bang");
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(MatchDialog.class.getSimpleName()) != null, 5000));
        // Another conversation list request, then a one-second pause, checks that the crush dialog
        // is not asked a second time.
        BwfApiV3Service_.getInstance_(main).requestConversationList();
        waitFor(() -> false, 1000);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(tag));
    }
    /** An activated supercharge (the event the API posts once the server confirms it) shows its intro once. */
    @Test
    public void superchargeIntroShowsOnce() {
        seed("fl506");
        ActivityDailyPick_ main = start("fl506");
        BusProvider.get().post(new SuperchargeActivateEvent(new Purchase("supercharge", "o1", "t1"), null));
        // The second event carries a different purchase, yet the intro must not show again.
        introGoesWhenTappedAndStaysAway(main, DialogFragmentSuperchargeIntro.class.getSimpleName(),
                new SuperchargeActivateEvent(new Purchase("supercharge", "o2", "t2"), null));
    }

    /** The intro with this tag shows, goes when tapped, and does not come back when {@code again} is posted. */
    private static void introGoesWhenTappedAndStaysAway(ActivityDailyPick_ main, String tag, Object again) {
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null, 3000));
        // A tap on the intro's root view dismisses it.
        main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rl_root).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) == null, 3000));
        BusProvider.get().post(again);
        waitFor(() -> false, 500);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** The card shown first has its crush button pointed out until the intro is tapped away; then no card shows it again. */
    @Test
    public void crushIntroShowsOnTheDeckUntilTappedAway() {
        seed("fl507");
        ActivityDailyPick_ main = start("fl507");
        deck(main, 3);
        // Going back to the first card is the event that must not bring the crush intro back.
        introGoesWhenTappedAndStaysAway(main, DialogFragmentDownCrushIntro.class.getSimpleName(), new GoToFriendAtPositionEvent(0));
    }

    /** "Show me" chosen in the preferences goes with the deck's next request: the page asked for near its end brings the men. */
    @Test
    public void showMeChosenInPreferencesGoesWithTheNextDeckRequest() {
        seed("fl508");
        ActivityDailyPick_ main = start("fl508");
        deck(main, 3);
        openPreferences(main);
        main.findViewById(R.id.btn_show_me).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the "Show me" choice is checked and confirmed with the positive button.
        choice.getListView().setItemChecked(0, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.tv_menu_friends).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof FriendListFragment, 5000));
        FriendListFragment deck = deck(main, 3);
        deck.mFriendPager.setCurrentItem(2, false);
        // The first page still shows the three women; moving to the last card requests the next
        // page, which adds two users under the new choice, making 5 cards plus the closing page.
        assertTrue(waitFor(() -> deck.mAdapter.getCount() == 6, 5000));
        assertEquals("Sam Roe", deck.mAdapter.getFriend(3).name);
        // The seeded friend comes at index 3 and the man among the friends of friends at index 4.
        assertEquals("Max Fox", deck.mAdapter.getFriend(4).name);
    }

    private static void openPreferences(ActivityDailyPick_ main) {
        main.findViewById(R.id.tv_menu_settings).performClick();
        // Each step waits for its view to exist, since the settings and preferences screens load
        // asynchronously.
        assertTrue(waitFor(() -> main.findViewById(R.id.btn_preferences) != null, 5000));
        main.findViewById(R.id.btn_preferences).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.btn_show_me) != null, 5000));
    }

    /** The age range chosen in the preferences goes with the next daily picks request: only the picks in it come. */
    @Test
    public void ageRangeChosenInPreferencesGoesWithTheNextDailyPicks() {
        seed("fl509");
        // An extra user born in 2002, not linked to anyone by seed(), is the only pick expected in
        // the chosen range.
        backend.addUser("fl509-young", "Dee Young", "female", "male", "2/2/2002");
        ActivityDailyPick_ main = start("fl509");
        deck(main, 3);
        openPreferences(main);
        ((RangeSeekBar) main.findViewById(R.id.seekBar)).setValue(20, 30);
        main.findViewById(R.id.tv_menu_daily_picks).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof FriendListFragment, 5000));
        FriendListFragment picks = (FriendListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // A count of 2 is one pick plus the closing message.
        assertTrue(waitFor(() -> picks.mAdapter.getCount() == 2, 5000));
        assertEquals("Dee Young", picks.mAdapter.getFriend(0).name);
    }
}
