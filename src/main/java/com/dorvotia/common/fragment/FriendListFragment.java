/*
 * Shows one of four card decks in a pager and keeps it in step with the API service through the
 * event bus. requestList picks the source: party attendees, daily picks through a compass location
 * lookup, or a refreshed or cached friend list. Replies arrive as bus events, or through
 * onReceiveFriendList from the host, and go to the adapter. Swipes send the new mode to the
 * server, explain the gesture the first time it is made and advance the pager after a delay. Page
 * changes count seen cards, prefetch, ask for more friends near the end and blur the card's
 * picture behind the deck.
 */
package com.dorvotia.common.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorvotia.common.R;
import com.dorvotia.common.adapters.FriendListAdapter;
import com.dorvotia.common.adapters.FriendListAdapter_;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.dialogs.AgeVerificationDialog;
import com.dorvotia.common.events.AdditionalFriendDataEvent;
import com.dorvotia.common.events.AgeVerificationNeededEvent;
import com.dorvotia.common.events.ApiErrorEvent;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.BwfAccessTokenRefreshedEvent;
import com.dorvotia.common.events.ClearHistoryAndStartAgainEvent;
import com.dorvotia.common.events.CrushSentEvent;
import com.dorvotia.common.events.ExpandProfileMoreFragmentEvent;
import com.dorvotia.common.events.FriendListRefreshStartedEvent;
import com.dorvotia.common.events.GoToFriendAtPositionEvent;
import com.dorvotia.common.events.MatchEvent;
import com.dorvotia.common.events.ProfileModeChangeEvent;
import com.dorvotia.common.events.ReceiveAdditionalFriendsEvent;
import com.dorvotia.common.events.ReceiveAdditionalMyLikesEvent;
import com.dorvotia.common.events.ReceivedAttendeesPartyEvent;
import com.dorvotia.common.events.ReceivedDailyPicksEvent;
import com.dorvotia.common.events.ReceivedGalleryUrlsEvent;
import com.dorvotia.common.events.ReceivedMyLikesEvent;
import com.dorvotia.common.events.SendDownCrushEvent;
import com.dorvotia.common.events.ShowMutualFriendEvent;
import com.dorvotia.common.events.UpgradeEvent;
import com.dorvotia.common.events.VisibleFriendChangedEvent;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.FriendList;
import com.dorvotia.common.model.Location;
import com.dorvotia.common.model.LocationList;
import com.dorvotia.common.model.SimpleFriend;
import com.dorvotia.common.notifications.NotificationReceiver;
import com.dorvotia.common.prefs.AppData_;
import com.dorvotia.common.prefs.GlobalData_;
import com.dorvotia.common.prefs.UserPrefs_;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.views.CustomSlidingUpPanelLayout;
import com.dorvotia.common.views.DisableableCustomViewPager;
import com.dorvotia.common.views.ProfileMode;
import com.dorvotia.flavor.app.ApplicationMain;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;

/**
 * The card deck: friends and friends of friends, or the daily picks, a party's attendees or my
 * likes. Up = date, down = down, a swipe to the next card = skip, a tap on the card's undo
 * cancels. Lives on the bus from its view's creation to its destruction.
 */
@EFragment(R.layout.frg_friend_list)
public class FriendListFragment extends Fragment implements DialogFragmentProfile.OnProfileModeChangedListener
{
    /**
     * Passed with the next position to getFriendsSubList to choose the cards whose data is
     * prefetched on each page change.
     */
    private static final int PREFETCH_LOOKAHEAD = 3;

    /**
     * Stores the user's preferences; no method shown here reads it.
     */
    @Pref UserPrefs_ mUserPrefs;
    /**
     * Holds the running count of cards seen, raised once per visible card.
     */
    @Pref AppData_ mAppData;
    /**
     * First-run flags: the skip hint and the one-time date, down and skip dialogs.
     */
    @Pref GlobalData_ mGlobalData;
    /**
     * Application context, used for the crush preference file that onSendDownCrushEvent reads and
     * onCrushSent writes.
     */
    @App ApplicationMain mApp;
    @Bean BwfApiV3Service mApi;

    /**
     * When true, the deck shows daily picks and ignores friend lists and paging.
     */
    @FragmentArg boolean mIsDailyPicksShowing;
    /**
     * A party id above zero switches the deck to that party's attendees and takes precedence over
     * every other mode.
     */
    @FragmentArg int mIsAttendeesPartyID;

    /**
     * Anchor for error snackbars; null once the view is destroyed, which onApiErrorEvent uses to
     * drop late errors.
     */
    @ViewById(R.id.cnt) FrameLayout mContainerView;
    @ViewById(R.id.sliding_layout) CustomSlidingUpPanelLayout mSlidingPanel;
    @ViewById(R.id.friend_viewpager) DisableableCustomViewPager mFriendPager;
    @ViewById(R.id.skipFriendImg) ImageView mSkipFriend;
    @ViewById(R.id.iv_blur_background) ImageView mImageBlur;

    /**
     * Created in initViews; the deck's single source of cards, receiving every list and update
     * this fragment gets.
     */
    FriendListAdapter mAdapter;
    /**
     * Pager position before the latest page change, kept so onPageSelected can inspect the card
     * being left.
     */
    private int mLastPosition;

    @AfterViews
    void initViews()
    {
        // The adapter must exist and carry the daily-picks flag before the pager and the bus can
        // reach it.
        mAdapter = FriendListAdapter_.getInstance_(getActivity());
        mAdapter.mIsDailyPicksShowing = mIsDailyPicksShowing;
        mLastPosition = 0;
        mFriendPager.setAdapter(mAdapter);
        mFriendPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moving on from a card left unswiped is a skip.
                Friend previous = mAdapter.getFriend(mLastPosition);
                // Only a forward move counts as a skip: going from 2 to 3 while card 2 is still
                // NONE shows the skip explanation, while going back from 3 to 2 does not.
                if (position > mLastPosition && previous != null && previous.getProfileMode() == ProfileMode.NONE) {
                    checkForFirstGestureAlerts(ProfileMode.NONE);
                }
                // Updated after the check, so the comparison above always uses the card that was
                // just left.
                mLastPosition = position;
                BusProvider.get().post(new VisibleFriendChangedEvent(mAdapter.getFriend(position)));
            }
        });
        // Registered before the first request so the reply events find a subscriber; onDestroyView
        // undoes this.
        BusProvider.get().register(this);
        requestList(false);
    }

    /**
     * Daily picks are asked for the current compass location (see onReceivedLocation); friends
     * come from the cached list unless refreshed.
     */
    private void requestList(boolean refreshed)
    {
        // Order of precedence: party attendees, then daily picks, then a refreshed list, then the
        // cached list.
        if (mIsAttendeesPartyID > 0) {
            mApi.getAttendeesForEvent(mIsAttendeesPartyID);
        } else if (mIsDailyPicksShowing) {
            // Daily picks come later, in onReceivedLocation, once the location list arrives.
            mApi.getCompassLocation();
        } else if (refreshed) {
            mApi.requestRefreshedFriendList();
        } else {
            mApi.requestFriendsList();
        }
    }

    @Override
    public void onDestroyView()
    {
        // Unregistering here stops bus events from reaching views that are being torn down.
        BusProvider.get().unregister(this);
        super.onDestroyView();
    }

    /**
     * The friends picked in the more-friends screen go in right after the current card.
     */
    @SuppressWarnings("unchecked")
    @OnActivityResult(2)
    void onShowMoreFriendsActivityResult(int resultCode, Intent data)
    {
        // Request code 2 identifies the more-friends screen; a cancelled result or missing data
        // leaves the deck unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            mAdapter.onShowMoreFriendsEvent(mFriendPager.getCurrentItem(),
                    (List<SimpleFriend>) data.getSerializableExtra(NotificationReceiver.NEW_FRIENDS));
        }
    }

    /**
     * Debug: checks that a crash off the main thread reaches the crash reporter.
     */
    @Background
    void crashInBackground()
    {
        throw new RuntimeException("Test crash in background");
    }

    /**
     * Debug: reads this process's log and hands it to sendLog.
     */
    @Background
    void retrieveLogs()
    {
        // Runs on a background thread; if reading fails, whatever was collected so far, possibly
        // nothing, is still sent.
        StringBuilder logs = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                logs.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        sendLog(logs.toString());
    }

    @UiThread
    void sendLog(String logs)
    {
        // Called back on the UI thread after the background read, by which time the fragment may
        // have been detached.
        if (getActivity() != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, logs);
            startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * The host subscribes to FriendList (requestFriendsList, requestRefreshedFriendList) and hands
     * the list over here.
     */
    @UiThread
    public void onReceiveFriendList(FriendList friendList)
    {
        // Friend lists are dropped once the view is gone or while the deck shows daily picks or
        // party attendees.
        if (mFriendPager == null || mIsDailyPicksShowing || mIsAttendeesPartyID > 0) {
            return;
        }
        mAdapter.mIsMyLikesShowing = false;
        mAdapter.setFriendList(friendList, true);
        // First run only: shows the skip hint image, and skipUser runs four seconds later to hide
        // it and move on.
        if (friendList.hasFriends() && !mGlobalData.hasShownSkipUser().get()) {
            mSkipFriend.setVisibility(View.VISIBLE);
            skipUser();
        }
    }

    @UiThread
    void moveToPositionAndPopIn(int position)
    {
        if (mFriendPager == null) {
            return;
        }
        // Jumps without animation; the pop-in scale from 0.8 to 1 supplies the visual transition
        // instead.
        mFriendPager.setCurrentItem(position, false);
        View card = mAdapter.getViewAt(position);
        // The card view can be null when the adapter has no view at that position.
        if (card != null) {
            AnimatorSet popIn = new AnimatorSet();
            popIn.playTogether(ObjectAnimator.ofFloat(card, "scaleX", 0.8f, 1f),
                    ObjectAnimator.ofFloat(card, "scaleY", 0.8f, 1f));
            popIn.start();
            View crush = card.findViewById(R.id.iv_crush);
            // The crush intro shows only when the crush button is visible and the intro flag in
            // pref_name is still false.
            if (crush.getVisibility() == View.VISIBLE
                    && !getActivity().getSharedPreferences("pref_name", Context.MODE_PRIVATE).getBoolean("has_shown_crush_intro", false)) {
                showCrushIntro(crush);
            }
        }
    }

    @UiThread(delay = 600)
    void moveToPositionAndPopInDelayed(int position)
    {
        moveToPositionAndPopIn(position);
    }

    /**
     * Goes on to the next card after a date or down, unless the user has moved meanwhile.
     */
    @UiThread(delay = 800)
    void moveToNext(int currentPos)
    {
        // Skips the move if the user changed cards during the 800 ms delay or if this was the last
        // card; with 5 cards, a swipe on card 4 does not move.
        if (mFriendPager != null && mFriendPager.getCurrentItem() == currentPos && currentPos + 1 < mAdapter.getCount()) {
            mFriendPager.setCurrentItem(currentPos + 1, true);
        }
    }

    /**
     * Ends the first-run skip hint by skipping the first card, unless the user has moved on.
     */
    @UiThread(delay = 4000)
    void skipUser()
    {
        if (mFriendPager == null) {
            return;
        }
        // The hint is marked as shown before the move, so it never returns, even if the user
        // already moved on.
        mSkipFriend.setVisibility(View.GONE);
        mGlobalData.hasShownSkipUser().put(true);
        // Jumps to the second card only if the user is still on the first one.
        if (mFriendPager.getCurrentItem() == 0) {
            mFriendPager.setCurrentItem(1, true);
        }
    }

    /**
     * Explains each gesture once, the first time it is made (NONE stands for a skip).
     */
    @UiThread(delay = 300)
    void checkForFirstGestureAlerts(ProfileMode mode)
    {
        // SWIPED_UP and SWIPED_DOWN each have their own flag; every other mode, including NONE,
        // uses the skip flag.
        BooleanPrefField shown = mode == ProfileMode.SWIPED_UP ? mGlobalData.hasShownGetDateDialog()
                : mode == ProfileMode.SWIPED_DOWN ? mGlobalData.hasShownGetDownDialog() : mGlobalData.hasShownSkipDialog();
        // Without an activity, the flag stays unset and the explanation can still appear on a
        // later gesture.
        if (shown.get() || getActivity() == null) {
            return;
        }
        // Set before showing, so a second quick gesture of the same kind cannot open a second
        // dialog.
        shown.put(true);
        int message = mode == ProfileMode.SWIPED_UP ? R.string.first_date_alert
                : mode == ProfileMode.SWIPED_DOWN ? R.string.first_down_alert : R.string.first_skip_alert;
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    @Override
    public void onProfileModeChanged(String friendId, ProfileMode mode)
    {
        // Called by the profile dialog with an id; a friend no longer in the deck is ignored.
        Friend friend = mAdapter.findFriendById(friendId);
        if (friend != null) {
            mAdapter.onProfileModeChanged(friend, mode);
            // A change made from the dialog must redraw the deck, since the card behind the dialog
            // is already shown.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    @UiThread
    public void onOpenSlidingUpPanelEvent(ExpandProfileMoreFragmentEvent event)
    {
        DialogFragmentProfile profile = new DialogFragmentProfile();
        Bundle args = new Bundle();
        args.putSerializable(DialogFragmentProfile.KEY_FRIEND, event.friend);
        profile.setArguments(args);
        // Swipes in the dialog come back through onProfileModeChanged on this fragment.
        profile.setProfileModeChangedListener(this);
        showDialog(profile);
    }

    @Subscribe
    @UiThread
    public void onAgeVerificationNeededEvent(AgeVerificationNeededEvent event)
    {
        showDialog(AgeVerificationDialog.newInstance(event.getErrorCode(), event.getMessage()));
    }

    @Subscribe
    @UiThread
    public void onClearHistoryAndStartAgainEvent(ClearHistoryAndStartAgainEvent event)
    {
        // Clears the deck before asking the server to clear the history.
        mAdapter.onFriendListRefreshStarted();
        mApi.requestClearHistory();
    }

    /**
     * The crush button of a card: one coin, once per friend.
     */
    @Subscribe
    @UiThread
    public void onSendDownCrushEvent(SendDownCrushEvent event)
    {
        InterfaceMain main = (InterfaceMain) getActivity();
        // The crush preference file, keyed by fbId, is set by onCrushSent; once set, later taps do
        // nothing.
        boolean sent = mApp.getSharedPreferences("pref_crush_name", Context.MODE_PRIVATE).getBoolean(event.mFriend.fbId, false);
        if (main != null && !sent && main.hasEnoughCoin(1)) {
            // The coin is spent when the request is sent, not when the server confirms it.
            mApi.sendCrush(event.mFriend.fbId);
            main.spendCoin(1);
        }
    }

    /**
     * After a purchase the list was cleared (FriendListRefreshStartedEvent): load it again.
     */
    @Subscribe
    @UiThread
    public void onUpgradeEvent(UpgradeEvent event)
    {
        requestList(true);
    }

    @Subscribe
    @UiThread
    public void onCrushSent(CrushSentEvent event)
    {
        // Writing the flag first blocks repeat crushes even when the friend is no longer in the
        // deck.
        mApp.getSharedPreferences("pref_crush_name", Context.MODE_PRIVATE).edit().putBoolean(event.friendId, true).apply();
        Friend friend = mAdapter.findFriendById(event.friendId);
        if (friend != null) {
            friend.sendCrush();
            // The card is found by the friend's index in the list; it may have no view, in which
            // case only the model changes.
            View card = mAdapter.getViewAt(mAdapter.getFriendList().friends.indexOf(friend));
            if (card != null) {
                card.findViewById(R.id.iv_crush).setSelected(true);
                card.findViewById(R.id.iv_crush).setEnabled(false);
            }
        }
    }

    /**
     * Daily picks are asked for the current compass location, or for none.
     */
    @Subscribe
    @UiThread
    public void onReceivedLocation(LocationList response)
    {
        // Location lists also arrive for other screens; only the daily-picks deck acts on them.
        if (!mIsDailyPicksShowing) {
            return;
        }
        Location current = null;
        // If several locations are flagged current, the last one wins; if none is flagged, null is
        // sent.
        for (Location location : response) {
            if (location.current) {
                current = location;
            }
        }
        mApi.getDailyPicks(current);
    }

    @Subscribe
    @UiThread
    public void onApiErrorEvent(ApiErrorEvent event)
    {
        // A null container means the view is gone, so there is nowhere to show the snackbar.
        if (mContainerView == null) {
            return;
        }
        // A list that never came ends the loading page.
        if (mAdapter.getFriendList() == null) {
            mAdapter.setFriendList(null);
        }
        Snackbar.make(mContainerView, R.string.api_error_message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A date or down is sent to the server (undo cancels it), then the deck moves on.
     */
    @Subscribe
    @UiThread
    public void onProfileModeChangedEvent(ProfileModeChangeEvent event)
    {
        Friend friend = event.getFriend();
        ProfileMode mode = event.getMode();
        mApi.setProfileMode(friend, event.getPreviousMode(), mode);
        mAdapter.onProfileModeChanged(friend, mode);
        // NONE is an undo: it is sent to the server but neither explains a gesture nor moves the
        // deck.
        if (mode != ProfileMode.NONE && mFriendPager != null) {
            checkForFirstGestureAlerts(mode);
            // Passes the position at swipe time so moveToNext can tell, 800 ms later, whether the
            // user moved.
            moveToNext(mFriendPager.getCurrentItem());
        }
    }

    /**
     * The host shows the match; the deck reloads the friend, whose record now holds it.
     */
    @Subscribe
    @UiThread
    public void onMatchEvent(MatchEvent event)
    {
        // Matches with people outside this deck are left to the host.
        if (mAdapter.findFriendById(event.getFriendId()) != null) {
            mApi.requestFriend(event.getFriendId());
        }
    }

    @Subscribe
    @UiThread
    public void onReceivedAttendeesEvent(ReceivedAttendeesPartyEvent event)
    {
        // A party attendee list only replaces the deck while it is in party mode; a null list is
        // ignored.
        if (mIsAttendeesPartyID > 0 && event.getAttendeesFriends() != null) {
            mAdapter.setAttendees(event.getAttendeesFriends());
        }
    }

    @Subscribe
    @UiThread
    public void onBwfAccessTokenRefreshed(BwfAccessTokenRefreshedEvent event)
    {
        mAdapter.onBwfAccessTokenRefreshed(event);
    }

    /**
     * The end page of my likes asks for the next page (paged from 1 in Datastore).
     */
    @Subscribe
    @UiThread
    public void onReceiveMoreLikes(ReceiveAdditionalMyLikesEvent event)
    {
        Datastore datastore = Datastore.getInstance();
        // The gate stays closed until onReceivedMyLikesEvent reopens it, so repeated end-page
        // events request one page at a time; after page 1, the next request asks for page 2.
        if (event.requestMoreFriends() && datastore.isMoreRequestAllowed()) {
            datastore.setMoreRequestAllowed(false);
            datastore.setLikesApiPageRequestCount(datastore.getLikesApiPageRequestCount() + 1);
            mApi.getMyLikes(datastore.getLikesApiPageRequestCount());
        }
    }

    @Subscribe
    @UiThread
    public void onReceiveAdditionalFriendData(AdditionalFriendDataEvent event)
    {
        mAdapter.onReceiveAdditionalFriendData(event);
    }

    @Subscribe
    @UiThread
    public void onReceiveGalleryUrls(ReceivedGalleryUrlsEvent event)
    {
        mAdapter.onReceiveGalleryUrlsEvent(event.getFbId(), event.getUrls());
    }

    @Subscribe
    @UiThread
    public void onShowMutualFriendEvent(ShowMutualFriendEvent event)
    {
        // Mutual friends are inserted relative to the card being shown.
        mAdapter.onShowMutualFriendEvent(mFriendPager.getCurrentItem(), event.getMutualFriend());
    }

    @Subscribe
    @UiThread
    public void onReceiveAdditionalFriendsEvent(ReceiveAdditionalFriendsEvent event)
    {
        mAdapter.appendFriendsList(event.getFriendsList().friends);
        // An empty page only marks the end; the notify shows the end page.
        if (mAdapter.isEndOfTheLine()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    @UiThread
    public void onFriendListRefreshStartedEvent(FriendListRefreshStartedEvent event)
    {
        mAdapter.onFriendListRefreshStarted();
    }

    /**
     * Counts the card as seen, prefetches the next pictures, asks for more friends at the last
     * card and shows the card's picture blurred behind the deck.
     */
    @Subscribe
    @UiThread
    public void onVisibleFriendChangedEvent(VisibleFriendChangedEvent event)
    {
        Friend friend = event.getFriend();
        // A null friend or a destroyed view ends handling before the seen count rises.
        if (friend == null || mFriendPager == null) {
            return;
        }
        mAppData.numberOfPeopleSeen().put(mAppData.numberOfPeopleSeen().get() + 1);
        int position = mFriendPager.getCurrentItem();
        mApi.prefetchNeighbors(mAdapter.getFriendsSubList(position + 1, PREFETCH_LOOKAHEAD));
        // Only the friend deck pages: with 10 cards, reaching position 8 or 9 asks for more
        // friends.
        if (!mIsDailyPicksShowing && mIsAttendeesPartyID == 0 && !mAdapter.mIsMyLikesShowing
                && position >= mAdapter.getCount() - 2) {
            mApi.requestAdditionalFriendList();
        }
        // Falls back to the Facebook square picture when the friend has no picture URL or an empty
        // one.
        String url = friend.profilePicUrl != null && !friend.profilePicUrl.isEmpty() ? friend.profilePicUrl
                : FbUtils.getSquareProfileUrl(getActivity(), friend.fbId, SizeUtils.PROFILE_IMAGE_SIZE);
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The bitmap arrives asynchronously and the view may be gone by then; the blur
                // uses radius 25 with a light black overlay.
                if (mImageBlur != null) {
                    Blurry.with(getActivity()).radius(25).color(Color.argb(50, 0, 0, 0)).from(resource).into(mImageBlur);
                }
            }
        });
    }

    @Subscribe
    @UiThread
    public void onGoToFriendAtPositionEvent(GoToFriendAtPositionEvent event)
    {
        // A new list starts at once; a reordered one lets the pager settle first.
        if (event.getPosition() == 0) {
            moveToPositionAndPopIn(0);
        } else {
            moveToPositionAndPopInDelayed(event.getPosition());
        }
    }

    @Subscribe
    @UiThread
    public void onReceivedDailyPicksEvent(ReceivedDailyPicksEvent event)
    {
        // Picks that arrive outside the daily-picks deck, or as null, are ignored.
        if (mIsDailyPicksShowing && event.getDailyPicks() != null) {
            mAdapter.setDailyPicks(event.getDailyPicks());
        }
    }

    /**
     * Each page of my likes is shown as a deck; an empty page ends the paging.
     */
    @Subscribe
    @UiThread
    public void onReceivedMyLikesEvent(ReceivedMyLikesEvent event)
    {
        FriendList likes = event.getMyLikes();
        // An empty page closes the gate that onReceiveMoreLikes checks, ending the paging.
        Datastore.getInstance().setMoreRequestAllowed(likes.hasFriends());
        mAdapter.mIsMyLikesShowing = true;
        mAdapter.setMyLikes(likes);
    }

    /**
     * Points at the card's crush button until the user taps the intro away.
     */
    private void showCrushIntro(View crush)
    {
        int[] at = new int[2];
        // Screen coordinates of the button, passed so the intro can point at it.
        crush.getLocationOnScreen(at);
        Bundle args = new Bundle();
        args.putInt(DialogFragmentDownCrushIntro.KEY_OFFSET_X, at[0]);
        args.putInt(DialogFragmentDownCrushIntro.KEY_OFFSET_Y, at[1]);
        DialogFragmentDownCrushIntro intro = new DialogFragmentDownCrushIntro();
        intro.setArguments(args);
        showDialog(intro);
    }

    /**
     * One dialog of each kind at a time. Shown even after the state was saved, as these answer
     * events that may come while paused.
     */
    private void showDialog(DialogFragment dialog)
    {
        // The class name is the tag, so a second dialog of the same class is dropped while one is
        // present.
        String tag = dialog.getClass().getSimpleName();
        // No fragment manager means the fragment is detached, so nothing is shown.
        if (getFragmentManager() != null && getFragmentManager().findFragmentByTag(tag) == null) {
            getFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        }
    }
}
