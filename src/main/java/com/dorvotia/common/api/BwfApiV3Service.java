/*
 * A singleton that wraps the BwfApiV3 Retrofit interface and turns each server call into a
 * blocking request on a background thread. Most results are posted to the shared event bus rather
 * than returned. The user id and server token are read lazily from the "pref_name" shared
 * preferences and cached in fields. A token refresh rebuilds the client through addHeader, so
 * every later call carries the new token. Friend-list loads share retry counters and a generation
 * counter, which lets a newer refresh discard an older result. Calls that replace the deck cancel
 * each other through BackgroundExecutor ids such as "request-friends" and "request-daily-picks".
 */
package com.dorvotia.common.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.events.AdditionalFriendDataEvent;
import com.dorvotia.common.events.AgeVerificationNeededEvent;
import com.dorvotia.common.events.ApiErrorEvent;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.BwfAccessTokenRefreshedEvent;
import com.dorvotia.common.events.CoinBalanceEvent;
import com.dorvotia.common.events.CoinRedeemEvent;
import com.dorvotia.common.events.CrushSentEvent;
import com.dorvotia.common.events.FriendListRefreshStartedEvent;
import com.dorvotia.common.events.LocationAddedEvent;
import com.dorvotia.common.events.MatchEvent;
import com.dorvotia.common.events.NewMsgEvent;
import com.dorvotia.common.events.OptionUserEvent;
import com.dorvotia.common.events.ReceiveAdditionalFriendsEvent;
import com.dorvotia.common.events.ReceivedAttendeesPartyEvent;
import com.dorvotia.common.events.ReceivedDailyPicksEvent;
import com.dorvotia.common.events.ReceivedMutualFriendsEvent;
import com.dorvotia.common.events.ReceivedMyLikesEvent;
import com.dorvotia.common.events.SuperchargeActivateEvent;
import com.dorvotia.common.events.UpdatePhotoEvent;
import com.dorvotia.common.events.UpgradeEvent;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.model.AttendeesFriends;
import com.dorvotia.common.model.BestFriends;
import com.dorvotia.common.model.BwfAccessToken;
import com.dorvotia.common.model.CoinResponse;
import com.dorvotia.common.model.ConversationList;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.FriendList;
import com.dorvotia.common.model.FriendsWrapper;
import com.dorvotia.common.model.HangBangResponse;
import com.dorvotia.common.model.InviteFriendsRequest;
import com.dorvotia.common.model.Location;
import com.dorvotia.common.model.LocationList;
import com.dorvotia.common.model.Match;
import com.dorvotia.common.model.MessageThread;
import com.dorvotia.common.model.MutualFriendsList;
import com.dorvotia.common.notifications.models.NotificationList;
import com.dorvotia.common.model.PartiesList;
import com.dorvotia.common.model.PaywallDisplaySettings;
import com.dorvotia.common.model.RSVPResponse;
import com.dorvotia.common.model.RedeemCoinResponse;
import com.dorvotia.common.model.RegisterUserRequest;
import com.dorvotia.common.model.SimpleFriend;
import com.dorvotia.common.model.SuperchargeActivateResponse;
import com.dorvotia.common.model.SweetLikeType;
import com.dorvotia.common.model.UpdateUserWrapper;
import com.dorvotia.common.model.User;
import com.dorvotia.common.model.ViewerList;
import com.dorvotia.common.model.enums.OptionUserType;
import com.dorvotia.common.model.gson.AppsflyerCredentialWrapper;
import com.dorvotia.common.model.gson.LocationUpdateWrapper;
import com.dorvotia.common.picasso.PicassoProvider;
import com.dorvotia.common.prefs.AppData_;
import com.dorvotia.common.prefs.UserPrefs_;
import com.dorvotia.common.util.Purchase;
import com.dorvotia.common.utils.ListUtils;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.utils.StringUtils;
import com.dorvotia.common.utils.ThreadUtils;
import com.dorvotia.common.views.ProfileMode;
import com.dorvotia.flavor.app.ApplicationMain;
import com.facebook.AccessToken;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@EBean(scope = EBean.Scope.Singleton)
public class BwfApiV3Service {
    private static final String TAG = "BwfApiV3Service";

    /**
     * The injected application object, used for the "pref_name" shared preferences and as the
     * context for the friend-list file.
     */
    @App
    ApplicationMain mApp;
    /**
     * Built without a token in init, then replaced whole by addHeader, so it can't be final. Every
     * request reads whichever client the field holds at that moment.
     */
    private BwfApiV3 mBwfApiV3;
    private FbApiService mFbApi = FbApiService.getInstance();
    private PicassoProvider mPicasso = PicassoProvider.getInstance();
    /**
     * Filled from preferences on first read and overwritten by refreshBwfAccessToken. Null or
     * empty means the next getBwfAccessToken call reads preferences again.
     */
    private String mBwfAccessToken;
    /**
     * Cached the same way as the token. clearCachedData resets it to null, which forces a fresh
     * read from preferences.
     */
    private String mUserId;
    /**
     * Holds the last body returned by getSettings. It stays null until a fetch succeeds and goes
     * back to null when a fetch returns no body.
     */
    private User mUser;
    /**
     * Set by getCoinBalance, redeemCoin and setCoin. It starts at 0, so getSavedCoinBalance
     * returns 0 until one of them has run.
     */
    private int mCoinBalance = 0;

    /**
     * Preferences injected by AndroidAnnotations. getInterestedIn, getFriendsOrFofs and the age
     * getters build their query values from them.
     */
    @Pref UserPrefs_ mUserPrefs;
    /**
     * Application preferences that hold the action counter and the time of the last location
     * update.
     */
    @Pref AppData_ mAppData;

    /**
     * A generation number for friend-list loads. requestRefreshedFriendList increments it, and
     * getFriendsListFromNetwork compares it with the value it saw on entry, dropping its result if
     * the two differ. It is volatile so a change made on one background thread is seen on another.
     */
    private volatile int mGetFriendsListFromNetworkCallCount = 0;
    /**
     * The snapshot taken in requestMutualFriends is compared against this value after the request
     * returns.
     */
    private volatile int mGetMutualFriendsCallCount = 0;
    /**
     * Built in init with DATE_FORMAT and handed out by getGson.
     */
    private Gson mGson;

    /**
     * Counts the consecutive token refreshes triggered by expired-token answers in
     * getFriendsListFromNetwork. A successful response resets it.
     */
    private int getFriendsListFromNetworkRetryGuard = 0;
    /**
     * Holds 0 or 1 and gives getFriendsListFromNetwork one retry for a missing body, a generic
     * server error or an IOException. Every exit path sets it back to 0, so the next call starts
     * with a full budget.
     */
    private int getFriendsListFromNetworkCounter = 0;

    /**
     * True while requestAdditionalFriendList has a request in flight. Any call made in that window
     * returns without doing anything.
     */
    private boolean mAdditionalFriendsGuard = false;
    /**
     * Uses the same 0-or-1 retry budget as the friend-list counter, but for getFriend.
     */
    private int getFriendsCounter = 0;
    /**
     * 0 or 1. Allows one retry of the daily picks with a doubled timeout.
     */
    private int getDailyPicksTimeoutCounter = 0;

    /**
     * Builds the token-less client and the date-aware Gson, then registers on the bus. The
     * Retrofit converter is built with GsonConverterFactory.create() and its own default Gson, so
     * DATE_FORMAT applies only to code that calls getGson.
     */
    @AfterInject
    void init() {

        mGson = new GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .create();

        mBwfApiV3 = new Retrofit.Builder()
                .client(OkHttpProvider.get().getClient())
                .baseUrl(Api.SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BwfApiV3.class);
        BusProvider.get().register(this);
    }

    //region General Methods
    public Gson getGson() {
        // Returns null until init has run.
        return mGson;
    }

    /**
     * A 'T' literal separates the date from the time, and Z writes the numeric zone offset, for
     * example +0000.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Replaces mBwfApiV3 with a client built for this token, and every later call on the field
     * uses it. A token refresh rebuilds it with the refreshed token.
     */
    public void addHeader(String authToken) {

        // Uses the provider's current settings, and getDailyPicks depends on this rebuild after it
        // doubles the timeout. The previous client is dropped, so a call already running finishes
        // on the old one.
        mBwfApiV3 = new Retrofit.Builder()
                        .client(OkHttpProvider.get().buildDownClientWithToken(authToken))
                        .baseUrl(Api.SERVER)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(BwfApiV3.class);
    }

  //region Core getters

    @Background
    public void requestUser() {
        // Fetches settings only when nothing is cached. If the fetch fails, getSettings has
        // already posted an ApiErrorEvent and no User is posted here.
        if (mUser == null) { getSettings(); }
        // The User object itself is the event, so subscribers receive it by type.
        if (mUser != null) {BusProvider.get().post(mUser); }
    }

    /**
     * Runs network work on the caller's thread when nothing is cached. Even after a successful
     * fetch it still returns null, so a caller only gets the user on a later call, or through
     * requestUser.
     */
    public synchronized User getUser() {
        if (mUser != null) {
            return mUser;
        }
        getSettings();
        return null;
    }

    /**
     * A missing "user_id" entry comes back as an empty string, not null. An empty cached value is
     * read again on every call.
     */
    public String getUserId() {
        if (mUserId == null || mUserId.isEmpty()) {
            mUserId = mApp.getSharedPreferences("pref_name", Context.MODE_PRIVATE).getString("user_id", "");
        }
        return mUserId;
    }

    /**
     * Reads the Facebook SDK's current login token, which is null when no one is logged in.
     */
    @Nullable
    public String getFbAccessToken() {
        AccessToken fbToken = AccessToken.getCurrentAccessToken();
        if (fbToken != null) {
            return fbToken.getToken();
        }
        return null;
    }

    /**
     * Reads the "bwf_token" key with the same lazy caching as getUserId. A refreshed token is
     * stored only in the field, and nothing here writes it back to preferences.
     */
    public String getBwfAccessToken() {
        if (mBwfAccessToken == null || mBwfAccessToken.isEmpty()) {
            mBwfAccessToken = mApp.getSharedPreferences("pref_name", Context.MODE_PRIVATE).getString("bwf_token", "");
        }
        return mBwfAccessToken;
    }

    /**
     * The refreshed token is not returned, so callers learn the outcome from
     * BwfAccessTokenRefreshedEvent or ApiErrorEvent.
     */
    @Background
    public void requestResfreshBwfAccessToken() {
        refreshBwfAccessToken();
    }

    /**
     * Must not run on the UI thread. It returns null and posts ApiErrorEvent on an IOException or
     * when no token comes back. Listeners get the whole BwfAccessToken through
     * BwfAccessTokenRefreshedEvent.
     */
    private String refreshBwfAccessToken() {
        ThreadUtils.exceptionIfUiThread();
        String userId = getUserId();
        String fbToken = getFbAccessToken();
        try {
            // Exchanges the user id and the Facebook token for a new server token. When no one is
            // logged in to Facebook, fbToken is null and goes to the server as is.
            BwfAccessToken bwfToken = mBwfApiV3.refreshAccessToken(userId, fbToken).execute().body();
            if (bwfToken == null) {
                BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, new RuntimeException("The token refresh returned no token")));
                return null;
            }
            // The field is set and the client rebuilt before the event is posted, so a listener
            // that sends a request in response already uses the new token.
            mBwfAccessToken = bwfToken.token;
            addHeader(mBwfAccessToken);
            BusProvider.get().post(new BwfAccessTokenRefreshedEvent(bwfToken));
            return mBwfAccessToken;
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
            return null;
        }
    }

    /**
     * The response of clearHistory is not inspected, so a non-2xx answer still leads to a deck
     * refresh. Only an IOException stops it.
     */
    @Background
    public void requestClearHistory() {
        String userId = getUserId();
        try {
            mBwfApiV3.clearHistory(userId).execute();
            // This also increments the generation counter and cancels tagged deck loads, so the
            // cleared state replaces whatever list was loading.
            requestRefreshedFriendList();
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    /**
     * Must run off the UI thread. It returns a FriendList or null and reports failures only
     * through bus events. It recurses within two budgets: one retry for a missing body, a generic
     * error or an IOException, and up to three token refreshes for expired tokens. A result is
     * dropped when requestRefreshedFriendList starts a newer generation while the call is running.
     * On success it also warms the image cache for the returned friends.
     */
    private FriendList getFriendsListFromNetwork() {

        ThreadUtils.exceptionIfUiThread();
        //hold call in this instance of the method
        final int thisCallCount = mGetFriendsListFromNetworkCallCount;

        String userId = getUserId();

        // Either value can be null when the matching preferences are all off, and it is passed to
        // the server unchanged.
        String interestedIn = getInterestedIn();
        String fofOrFriends = getFriendsOrFofs();
        // A blank id returns null without posting any error. The counter is cleared so the next
        // call starts fresh.
        if (StringUtils.isBlank(userId)) {
            getFriendsListFromNetworkCounter = 0;
            return null;
        }

        try {
            FriendList friendList = mBwfApiV3.getFriendsOfFriends(userId, interestedIn, false, fofOrFriends).execute().body();

            //no FriendList in the response: retry once, then report the error
            if (friendList == null) {
                // Trace: the first null body finds the counter at 0, raises it to 1 and recurses.
                // A second null body finds 1, resets it, posts the error and returns null, so at
                // most two requests are made.
                if (getFriendsListFromNetworkCounter == 1) {
                    getFriendsListFromNetworkCounter = 0;
                    BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, new RuntimeException("The FriendList in getFriendsList from network returned null")));
                    getFriendsListFromNetworkCounter = 0;
                } else {
                    getFriendsListFromNetworkCounter++;
                    return getFriendsListFromNetwork();
                }
                return null;
            } else {
                //FriendsList is not null but returned with an error of some kind
                if (friendList.hasError()) {
                    // This text goes into the 403 age event and into the generic error message.
                    String exception = friendList.getException();
                    if (friendList.isAccessTokenExpired()) {
                        // Expired tokens have their own budget. Guard values 0, 1 and 2 each
                        // refresh and recurse, so three refreshes are tried, and the fourth
                        // expired answer resets the guard and reports. Otherwise only a successful
                        // response resets it.
                        if (getFriendsListFromNetworkRetryGuard < 3) {
                            getFriendsListFromNetworkRetryGuard++;
                            refreshBwfAccessToken();
                            return getFriendsListFromNetwork();
                        } else {
                            getFriendsListFromNetworkRetryGuard = 0;
                            RuntimeException runtimeException = new RuntimeException("Received three invalid access tokens in a row");
                            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, runtimeException));
                            getFriendsListFromNetworkCounter = 0;
                            return null;
                        }

                    } else if (friendList.needsAgeVerification()) {
                        //post event to handler this error
                        int errorCode = friendList.getErrorCode();
                        // Only a 403 carries the server's exception text into the event. Every
                        // other code sends the code alone.
                        if (errorCode == 403) {
                            BusProvider.get().post(new AgeVerificationNeededEvent(errorCode, exception));
                        } else {
                            BusProvider.get().post(new AgeVerificationNeededEvent(errorCode));
                        }
                        getFriendsListFromNetworkCounter = 0;
                        return null;
                    } else {
                        // Same one-retry pattern as the missing-body case, and the error is posted
                        // only after the second failure.
                        if (getFriendsListFromNetworkCounter == 1) {
                            getFriendsListFromNetworkCounter = 0;
                        } else {
                            getFriendsListFromNetworkCounter++;
                            return getFriendsListFromNetwork();
                        }

                        BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, new RuntimeException("The FriendList in getFriendsList from network returned: " + exception)));
                        return null;
                    }
                } else {
                    // A response without an error ends the expired-token streak, so three new
                    // refreshes are allowed later.
                    getFriendsListFromNetworkRetryGuard = 0;
                    if (friendList.hasFriends()) {
                        //only go on if this call hasn't been superseded
                        if (thisCallCount == mGetFriendsListFromNetworkCallCount) {

                            // A copy-on-write list lets other threads iterate the friends while
                            // the list is changed, without a ConcurrentModificationException.
                            friendList.friends = new CopyOnWriteArrayList<>(friendList.friends);
                            // Only the first card's picture is warmed here.
                            // requestPrefetchFriendList below handles the rest.
                            retrieveFirstImage(friendList);
                        } else {
                            getFriendsListFromNetworkCounter = 0;
                            return null;
                        }
                    }

                    // Runs on this thread and may make a Facebook gallery request for each friend
                    // without photos, so the list is returned only after all prefetching is done.
                    requestPrefetchFriendList(friendList);

                    // Checked again because a refresh can start while prefetching is running. An
                    // older result must not overwrite the newer one.
                    if (thisCallCount == mGetFriendsListFromNetworkCallCount) {
                        getFriendsListFromNetworkCounter = 0;
                        return friendList;
                    } else {
                        getFriendsListFromNetworkCounter = 0;
                        return null;
                    }
                }
            }
        } catch (IOException e) {
            // The first IOException is logged to Crashlytics with the "ERROR_PAGE" marker and
            // retried. The second one posts the error and falls through to return null.
            if (getFriendsListFromNetworkCounter == 1) {
                getFriendsListFromNetworkCounter = 0;
                BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
            } else {
                getFriendsListFromNetworkCounter++;
                Crashlytics.log("ERROR_PAGE");
                Crashlytics.logException(e);
                return getFriendsListFromNetwork();
            }

        }
        // Reached only after the second IOException, because every other branch returns earlier.
        getFriendsListFromNetworkCounter = 0;
        return null;
    }

    /**
     * Tagged "request-attendees" so that the daily-picks, my-likes and refresh loads can cancel
     * it. It in turn cancels the other deck loads before it starts.
     */
    @Background(id = "request-attendees")
    public void getAttendeesForEvent(int eventId) {

        //Cancel any previous requests for FriendList
        BackgroundExecutor.cancelAll("request-friends", true);
        // Passing true interrupts a task that is already running, not just one still waiting in
        // the queue.
        BackgroundExecutor.cancelAll("request-additional-friends", true);
        BackgroundExecutor.cancelAll("request-daily-picks", true);

        String userId = getUserId();
        String interestedIn = getInterestedIn();

        try {
            AttendeesFriends attendees = mBwfApiV3.getAttendeesForEvent(
                    userId,
                    interestedIn,
                    eventId,
                    "event",
                    500
            ).execute().body();
            // A missing body and a body without a friends list are both reported as the same
            // error.
            if (attendees == null || attendees.friends == null) {
                BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, new RuntimeException("The attendees request returned no attendees")));
                return;
            }

            // Marks every attendee before posting, so consumers can tell these cards apart from
            // normal friend cards.
            for (Friend friend : attendees.friends) {
                friend.setIsEventUser(true);
            }

            BusProvider.get().post(new ReceivedAttendeesPartyEvent(attendees));

        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }

    }

    /**
     * Only this no-argument entry point carries the "request-daily-picks" id. A direct call to the
     * Location overload, including its own timeout retry, is not tagged with that id.
     */
    @Background(id = "request-daily-picks")
    public void getDailyPicks() {
        getDailyPicks(null);
    }

    /**
     * Cancels the other deck loads. The posted start event lets listeners show that the deck is
     * being replaced.
     */
    @Background
    public void getDailyPicks(Location location) {

        BusProvider.get().post(new FriendListRefreshStartedEvent());

        BackgroundExecutor.cancelAll("request-friends", true);
        BackgroundExecutor.cancelAll("request-additional-friends", true);
        BackgroundExecutor.cancelAll("request-attendees", true);

        String userId = getUserId();

        String interestedIn = getInterestedIn();

        // "n/a" from Datastore means no landing modifier has been set, and that case is handled
        // below.
        String landingPageModifiers = Datastore.getInstance().getModifiers();

        //If the modifiers haven't been set,
        //check the location name and see if it'd be a hot profiles search
        if (landingPageModifiers.equals("n/a")) {
            // Matches the lowercased location name against the hot-profile list. For example, a
            // location named "Paris" selects "hot_profiles" if the list holds "paris". Any other
            // name, or no location, sends an empty modifier.
            if (location != null && Datastore.getInstance().getHotProfilesLocations().contains(location.name.toLowerCase())) {
                landingPageModifiers = "hot_profiles";
            }
            //Reset to empty string (aka not a hot profiles landing; catch-all for no landing modifiers)
            else {
                landingPageModifiers = "";
            }
        }

        if (userId != null) {
            try {
                FriendList friendList=null;

                // Without a location the two coordinate arguments are empty strings. With one,
                // longitude is passed before latitude.
                if (location == null) {
                    friendList = mBwfApiV3.getDailyPicks(
                            userId,
                            interestedIn,
                            true,
                            false,
                            "",
                            "",
                            getMinAge(),
                            getMaxAge(),
                            landingPageModifiers).execute().body();
                }
                else {
                    friendList = mBwfApiV3.getDailyPicks(
                            userId,
                            interestedIn,
                            true,
                            false,
                            Double.toString(location.lng),
                            Double.toString(location.lat),
                            getMinAge(),
                            getMaxAge(),
                            landingPageModifiers).execute().body();

                }

                // Numbers the badges from 1 by list position. indexOf returns the first equal
                // element, so two equal entries get the same number.
                for (Friend friend : friendList.friends) {
                    friend.setDailyPicksBadgeNumber(friendList.friends.indexOf(friend) + 1);
                }

                // A successful answer resets the timeout budget for the next call.
                getDailyPicksTimeoutCounter = 0;
                BusProvider.get().post(new ReceivedDailyPicksEvent(friendList));

            } catch (SocketTimeoutException e) {
                // Trace: the first timeout finds the counter at 0, sets it to 1, doubles the
                // provider timeout (for example from 10 to 20), rebuilds the client and retries. A
                // second timeout resets the counter and posts the error. The doubled value stays
                // set in OkHttpProvider.
                if (getDailyPicksTimeoutCounter == 1) {
                    getDailyPicksTimeoutCounter = 0;
                    BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
                    return;
                }
                getDailyPicksTimeoutCounter++;
                OkHttpProvider okHttpProvider = OkHttpProvider.get();
                okHttpProvider.setTimeout(okHttpProvider.getTimeout() * 2);
                addHeader(getBwfAccessToken());
                getDailyPicks(location);
            } catch (IOException e) {
                // SocketTimeoutException extends IOException, so the timeout handler must come
                // first. Without that order this block would catch timeouts and skip the retry.
                e.printStackTrace();
                BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
            }
        }
    }

    /**
     * Sends the same daily-picks request with the fourth flag true, no coordinates and a fixed
     * "hot_profiles" modifier. There is no timeout retry here.
     */
    @Background(id = "redeem-daily-picks")
    public void redeemDailyPicks() {

        BusProvider.get().post(new FriendListRefreshStartedEvent());

        BackgroundExecutor.cancelAll("request-friends", true);
        BackgroundExecutor.cancelAll("request-additional-friends", true);
        BackgroundExecutor.cancelAll("request-attendees", true);

        String userId = getUserId();

        String interestedIn = getInterestedIn();

        if (userId != null) {
            try {
                FriendList friendList = mBwfApiV3.getDailyPicks(
                        userId,
                        interestedIn,
                        true,
                        true,
                        "",
                        "",
                        getMinAge(),
                        getMaxAge(),
                        "hot_profiles").execute().body();

                // Numbers the badges by position, the same way getDailyPicks does.
                for (Friend friend : friendList.friends) {
                    friend.setDailyPicksBadgeNumber(friendList.friends.indexOf(friend) + 1);
                }

                BusProvider.get().post(new ReceivedDailyPicksEvent(friendList));

            } catch (IOException e) {
                e.printStackTrace();
                BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
            }
        }
    }

    /**
     * Also cancels daily picks, because this list replaces the deck.
     */
    @Background(id = "request-my-likes")
    public void getMyLikes(int page) {

        BusProvider.get().post(new FriendListRefreshStartedEvent());

        BackgroundExecutor.cancelAll("request-friends", true);
        BackgroundExecutor.cancelAll("request-additional-friends", true);
        BackgroundExecutor.cancelAll("request-attendees", true);
        BackgroundExecutor.cancelAll("request-daily-picks", true);

        String userId = getUserId();

        try {
            FriendList friendList = mBwfApiV3.getMyLikes(userId, page).execute().body();
            // A missing body posts nothing at all, neither a list nor an error.
            if (friendList != null) {
                BusProvider.get().post(new ReceivedMyLikesEvent(friendList));
            }
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    /**
     * Must run off the UI thread when the file is missing or empty, because it then goes to the
     * network. A stored list with friends is returned as is, however old. Only
     * requestRefreshedFriendList always fetches from the server.
     */
    private FriendList getFriendsList() {
        //check for file
        FriendList friendList = FriendListSerializer.deserializeFromFile(mApp);
        //if file doesn't exist or has no friends, get from network
        if (friendList == null || !friendList.hasFriends()) {
            friendList = getFriendsListFromNetwork();
            // The network result is written back right away, so the next call is served from the
            // file.
            FriendListSerializer.serializeToFile(mApp, friendList);
        }
        return friendList;
    }

    /**
     * Builds the first friend's picture URL with the server token and loads it through
     * PicassoProvider. A null or empty list does nothing.
     */
    private void retrieveFirstImage(FriendList friendList) {
        if (friendList == null || !friendList.hasFriends()) {
            return;
        }
        Friend first = friendList.friends.get(0);

        String token = getBwfAccessToken();
        String profilePicUrlWithToken = FbUtils.getProfilePicUrlWithToken(token, first.fbId, SizeUtils.PROFILE_IMAGE_SIZE);
        mPicasso.loadBitmap(profilePicUrlWithToken);
    }

    /**
     * Serial, so a second request (the age check schedules two) reads the file the first wrote
     * instead of racing it to the network, where the later, emptier list would replace the deck.
     */
    @Background(id = "request-friends", serial = "request-friends")
    public void requestFriendsList() {
        FriendList friendsList = getFriendsList();
        if (friendsList != null) {
            // The FriendList itself is the event, which separates a full deck from a
            // ReceiveAdditionalFriendsEvent.
            BusProvider.get().post(friendsList);
        }
    }

    /**
     * Always goes to the network and never to the file. The result is wrapped in
     * ReceiveAdditionalFriendsEvent so subscribers can treat it apart from a full deck.
     */
    @Background(id = "request-additional-friends")
    public void requestAdditionalFriendList() {

        if (mAdditionalFriendsGuard) {
            return;
        }
        mAdditionalFriendsGuard = true;
        try {
            FriendList friendList = getFriendsListFromNetwork();
            if (friendList != null) {
                BusProvider.get().post(new ReceiveAdditionalFriendsEvent(friendList));
            }
        } finally {
            // Reset in finally, so a runtime exception or a cancellation does not leave the guard
            // stuck at true.
            mAdditionalFriendsGuard = false;
        }


    }

    @Background
    public void requestRefreshedFriendList() {
        // Incremented before anything else, so any load already in flight sees a new generation
        // and returns null instead of posting stale data.
        mGetFriendsListFromNetworkCallCount++;
        BackgroundExecutor.cancelAll("request-friends", true);
        BackgroundExecutor.cancelAll("request-additional-friends", true);
        BackgroundExecutor.cancelAll("request-daily-picks", true);
        BackgroundExecutor.cancelAll("request-attendees", true);

        FriendList list = getFriendsListFromNetwork();
        // The file is written before the emptiness check, so even an empty or failed result
        // replaces what getFriendsList would read next.
        FriendListSerializer.serializeToFile(mApp, list);
        //don't post null list--this will occur when something with API call fails or has issues
        if (list != null && list.friends.size()>0) {
            BusProvider.get().post(list);
        }
    }

    /**
     * has_new_msg is cleared first and set again on the first unread message, so at most one
     * NewMsgEvent is posted per call.
     */
    @Background
    public void requestConversationList() {
        String userId = getUserId();
        if (userId == null) {
            return;
        }
        try {
            ConversationList conversationList = mBwfApiV3.getConversationList(userId).execute().body();
            if (conversationList != null) {
                // When the message list is null, has_new_msg keeps its previous value and no
                // NewMsgEvent is posted.
                if (conversationList.mMessages != null) {
                    //sets has new message on user global
                    mApp.getSharedPreferences("pref_name", Context.MODE_PRIVATE).edit().putBoolean("has_new_msg", false).apply();
                    int length = conversationList.mMessages.size();
                    for (int i = 0; i < length; i++) {
                        if (conversationList.mMessages.get(i).isRead == false) {
                            mApp.getSharedPreferences("pref_name", Context.MODE_PRIVATE).edit().putBoolean("has_new_msg", true).apply();
                            BusProvider.get().post(new NewMsgEvent());
                            break;
                        }
                    }
                }
                // This refreshes and repeats for as long as the response reports an expired token
                // or an OAuth exception and a refreshed token comes back.
                if (!conversationList.isAccessTokenExpired() && !conversationList.oauthException()) {
                    BusProvider.get().post(conversationList);
                } else if (refreshBwfAccessToken() != null) {
                    // Runs the same request again after the refresh. A refresh that returns null
                    // ends the loop without posting the list.
                    requestConversationList();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    /**
     * Uses the same refresh-and-repeat handling as the conversation list, and a missing body posts
     * nothing.
     */
    @Background
    public void requestPartiesList() {
        String userId = getUserId();
        String token = getBwfAccessToken();
        if (userId == null) {
            return;
        }
        try {
            PartiesList list = mBwfApiV3.getPartiesList(userId).execute().body();
            if (list != null) {
                if (!list.isAccessTokenExpired() && !list.oauthException()) {
                    BusProvider.get().post(list);
                } else if (refreshBwfAccessToken() != null) {
                    requestPartiesList();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    @Background
    public void respondParty(int eventId, String choice) {
        String userId = getUserId();
        if (userId == null) {
            return;
        }
        try {
            // A successful RSVPResponse is posted by type. An expired token refreshes and sends
            // the same answer again.
            RSVPResponse response = mBwfApiV3.respondParty(userId,eventId, choice).execute().body();
            if (response != null) {
                if (!response.isAccessTokenExpired() && !response.oauthException()) {
                    BusProvider.get().post(response);
                } else if (refreshBwfAccessToken() != null) {
                    respondParty(eventId, choice);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    /**
     * On an expired token this refreshes but does not repeat the request, so no thread is posted
     * and the caller has to ask again.
     */
    @Background
    public void requestMessageThread(String conversationId, String convoType) {
        String userId = getUserId();
        if (userId == null) {
            return;
        }
        try {
            MessageThread thread = mBwfApiV3.getMessageThread(userId, conversationId , convoType).execute().body();
            if (thread == null) {
                BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, new RuntimeException("The message thread request returned no thread")));
                return;
            }
            // Reverses the messages in place before posting, so subscribers get them in the
            // opposite order to the server's.
            Collections.reverse(thread.messages);
            if (!thread.isAccessTokenExpired() && !thread.oauthException()) {
                BusProvider.get().post(thread);
            } else {
                refreshBwfAccessToken();
            }
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    @Background
    public void sendMessage(String convoType, String conversationId, String messageText) {
        String userId = getUserId();
        try {
            // The parameters arrive as type then id but go to the API as id then type. Only an
            // IOException produces an event.
            mBwfApiV3.sendMessage(userId, conversationId, convoType, messageText).execute();
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    /**
     * A read followed by a write of a preferences counter. It runs before any check, so hang, bang
     * and sweet-like attempts count even when they end early or fail.
     */
    private void incrementActionCount() {
        int count = mAppData.numberOfActions().get();
        mAppData.numberOfActions().put(count + 1);
    }

    @Background
    public void setBang(String name, String fbId, boolean set) {
        incrementActionCount();

        String userId = getUserId();
        if (userId == null) {
            return;
        }

        try {
            // A true value sets the bang and a false value cancels it. Both return the same
            // response type.
            HangBangResponse bang;
            if (set) {
                bang = mBwfApiV3.setBang(userId, fbId).execute().body();
            } else {
                bang = mBwfApiV3.cancelBang(userId, fbId).execute().body();
            }

            // An expired token only triggers a refresh. The action is not sent again.
            if (bang.isAccessTokenExpired() || bang.oauthException()) {
                refreshBwfAccessToken();
            } else {
                notifyIfMatch(name, fbId, bang.matchStatus, bang.getMatchId());
            }
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        } catch (NullPointerException e) {
            // A null body causes the NullPointerException caught here. It goes to Crashlytics
            // under "NO_ERROR_PAGE" and no ApiErrorEvent is posted.
            Crashlytics.log("NO_ERROR_PAGE");
            Crashlytics.logException(e);
        }
    }

    @Background
    public void setHang(String name, String fbId, boolean hang) {

        incrementActionCount();

        String userId = getUserId();
        if (userId == null) {
            return;
        }

        try {
            HangBangResponse hangBang;
            if (hang) {
                hangBang = mBwfApiV3.setHang(userId, fbId).execute().body();
            } else {
                hangBang = mBwfApiV3.cancelHang(userId, fbId).execute().body();
            }

            // Same rule as setBang: an expired token refreshes and the action is not repeated. A
            // null body ends in the NullPointerException handler below.
            if (hangBang.isAccessTokenExpired() || hangBang.oauthException()) {
                refreshBwfAccessToken();
            } else {
                notifyIfMatch(name, fbId, hangBang.matchStatus, hangBang.getMatchId());
            }

        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the response and reports only an IOException.
     */
    @Background
    public void block(String blockedUser) {
        String userId = getUserId();
        try {
            mBwfApiV3.block(userId, blockedUser).execute();
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    public void setProfileMode(Friend friend, ProfileMode previousMode, ProfileMode newMode) {
        setProfileMode(friend.name, friend.fbId, previousMode, newMode);
    }

    /**
     * Maps card moves to calls. Up sets a hang, down sets a bang, and a return to NONE cancels
     * whichever was set before. Moving straight from up to down sends only the bang and cancels
     * nothing.
     */
    public void setProfileMode(String name, String fbId, ProfileMode previousMode, ProfileMode mode) {
        if (mode == ProfileMode.SWIPED_UP) {
            setHang(name, fbId, true);
        } else if (mode == ProfileMode.SWIPED_DOWN) {
            setBang(name, fbId, true);
        } else if (mode == ProfileMode.NONE && previousMode == ProfileMode.SWIPED_UP) {
            setHang(name, fbId, false);
        } else if (mode == ProfileMode.NONE && previousMode == ProfileMode.SWIPED_DOWN) {
            setBang(name, fbId, false);
        }
    }

    /**
     * This is synchronous and does network work on the caller's thread. Expired tokens refresh and
     * recurse with no count while a refreshed token comes back. Other errors and IOExceptions
     * retry once through getFriendsCounter, and an empty friends list returns null without an
     * error.
     */
    public Friend getFriend(String fbFriendId) {
        String userId = getUserId();
        if (fbFriendId == null || userId == null) {
            return null;
        }

        try {
            FriendsWrapper friend = mBwfApiV3.getUserById(userId, fbFriendId).execute().body();
            // The error branches below handle expired tokens, age checks and generic errors in
            // turn.
            if (friend.hasError()) {
                String exception = friend.getException();
                if (friend.isAccessTokenExpired()) {
                    // When the refresh itself returns null, control falls to the reset below and
                    // null is returned. The refresh has already posted its own error.
                    if (refreshBwfAccessToken() != null) {
                        return getFriend(fbFriendId);
                    }
                } else if (friend.needsAgeVerification()) {
                    //post event to handler this error
                    int errorCode = friend.getErrorCode();
                    if (errorCode == 403) {
                        BusProvider.get().post(new AgeVerificationNeededEvent(errorCode, exception));
                    } else {
                        BusProvider.get().post(new AgeVerificationNeededEvent(errorCode));
                    }
                } else {
                    if (getFriendsCounter == 1) {

                        getFriendsCounter = 0;
                    } else {
                        getFriendsCounter++;
                        return getFriend(fbFriendId);
                    }

                    BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, new RuntimeException("getFriend returned exception = " + exception)));
                }

                getFriendsCounter = 0;
                return null;
            }
            else if (ListUtils.isNotEmpty(friend.friends)) {
                getFriendsCounter = 0;
                return friend.friends.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (getFriendsCounter == 1) {
                getFriendsCounter = 0;
                BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
            } else {
                getFriendsCounter++;
                return getFriend(fbFriendId);
            }
        }

        // Reached when the list is empty and after the second IOException. Neither case posts any
        // error.
        getFriendsCounter = 0;
        return null;
    }

    @Background
    public void requestFriend(String fbFriendId) {
        // The event is posted even when the friend is null, so subscribers have to handle a null
        // payload.
        Friend friend = getFriend(fbFriendId);
        BusProvider.get().post(new AdditionalFriendDataEvent(friend));
    }

    private void notifyIfMatch(String name, String fbId, String matchResponse, String matchId) {

        Match match = null;
        if (matchResponse != null) {
            // Matching is exact and case-sensitive. "Hang", an empty string or any other value
            // gives no match and posts nothing.
            switch(matchResponse) {
                case "hang" : match = Match.HANG; break;
                case "bang" : match = Match.BANG; break;
                case "potential hang" : match = Match.POTENTIAL_HANG; break;
            }
        }

        if (match != null) {
            MatchEvent event = new MatchEvent(name, fbId, match, matchId);
            BusProvider.get().post(event);
        }
    }

    private String getFriendsOrFofs() {
        boolean matchFriends = mUserPrefs.matchFriends().get();
        boolean matchFoFs = mUserPrefs.matchFriendsOfFriends().get();
        // Both enabled gives "fofs,friends", and neither gives null.
        if (matchFoFs && matchFriends)
        {
            return "fofs,friends";
        }
        else if (matchFoFs)
        {
            return "fofs";
        }
        else if (matchFriends)
        {
            return "friends";
        }
        return null;
    }

    /**
     * The next getUserId or getBwfAccessToken call reads preferences again. mBwfApiV3 is not
     * rebuilt, so its client keeps the old token until addHeader runs, and the coin balance is
     * left as is.
     */
    public void clearCachedData() {
        mUserId= null;
        mUser = null;
        mBwfAccessToken = null;
    }

    private String getInterestedIn() {
        // Null is returned when the preferences were not injected or when neither gender is
        // selected.
        if (mUserPrefs != null) {
            boolean matchMale = mUserPrefs.matchMale().get();
            boolean matchFemale = mUserPrefs.matchFemale().get();
            if (matchMale && matchFemale) {
                return "both";
            } else if (matchMale) {
                return "male";
            } else if (matchFemale) {
                return "female";
            }
        }
        return null;// to be conservative, just in case
    }

    private Integer getMinAge() {
        if (mUserPrefs != null)
        {
            // Integer rather than int, so the null branch can be expressed.
            return mUserPrefs.leftAgeRange().get();
        }
        return null;
    }

    private Integer getMaxAge() {
        if (mUserPrefs != null)
        {
            // Same boxing and null rule as getMinAge.
            return mUserPrefs.rightAgeRange().get();
        }
        return null;
    }

    private void requestPrefetchFriendList(FriendList list) {
        // The list must be non-null, because hasFriends is called on it directly.
        if (!list.hasFriends()) {
            return;
        }

        final List<Friend> friends = list.friends;
        prefetchProfilePictures(friends);
        prefetchGalleryPhotos(friends);
    }

    @Background
    public void prefetchNeighbors(List<Friend> values) {
        if (values == null) { return; }
        // Copies the caller's list so the caller can change its own list while this runs. Only
        // profile pictures are prefetched, not galleries.
        List<Friend> neighbors = new ArrayList<>(values);
        if (ListUtils.isEmpty(neighbors)) { return;}
        prefetchProfilePictures(neighbors);
    }

    private void prefetchProfilePictures(List<Friend> friends) {
        ThreadUtils.exceptionIfUiThread();
        // kick off download on picasso
        String uri;
        Picasso picasso = mPicasso.get();
        for (Friend friend : friends) {
            // The token is read for each friend. This is cheap after the first read, since the
            // value is then cached in the field.
            uri = FbUtils.getProfilePicUrlWithToken(getBwfAccessToken(), friend.fbId, SizeUtils.PROFILE_IMAGE_SIZE);
            // fetch downloads into Picasso's cache without any target view.
            picasso.load(uri).fetch(); /* pre-fetch */
        }
    }

    private void prefetchGalleryPhotos(List<Friend> friends) {
        ThreadUtils.exceptionIfUiThread();
        //request all of the images synchronously
        ArrayList<String> photos;
        Picasso picasso = mPicasso.get();
        for (final Friend friend : friends) {
            // Friends that already have photos, or have no Facebook id, are skipped.
            if (ListUtils.isEmpty(friend.photoUrls) && friend.fbId != null) {
                photos = mFbApi.getGalleryUrls(friend.fbId, SizeUtils.PROFILE_IMAGE_SIZE, SizeUtils.PROFILE_IMAGE_SIZE);
                if (ListUtils.isNotEmpty(photos)) {
                    // Stores the gallery on the shared Friend object, so later users of the same
                    // list see the URLs without a second request.
                    friend.photoUrls = photos;
                    // Only the first gallery photo is prefetched.
                    picasso.load(photos.get(0)).fetch(); /* pre-fetch */
                }
            }
        }
    }

    //endregion

    //endregion

    //region Core Setters
    public User getSettings() {
        // getUserId returns an empty string rather than null, so an empty id reaches the request.
        String userId = getUserId();
        if (userId == null) {
            return null;
        }
        try {
            // A null body overwrites the cached user with null. Catching Exception means
            // conversion errors are reported like network errors.
            mUser = mBwfApiV3.getSettings(userId).execute().body();
            return mUser;
        } catch (Exception e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
        return null;
    }

    @Background
    public void requestSettings() {
        // Nothing is posted when the fetch failed, since getSettings has already posted the error.
        User userSettings = getSettings();
        if (userSettings != null) {
            BusProvider.get().post(userSettings);
        }
    }

    /**
     * The response is ignored, so callers learn only about an IOException, through ApiErrorEvent.
     */
    @Background
    public void updateSettings(boolean emailAboutActions,
                               boolean emailAboutBangabilityUpdate,
                               boolean emailAboutEvents,
                               boolean emailAboutProductUpdates,
                               boolean pushNotification,
                               String latitude,
                               String longitude,
                               String locationName) {
        String userId = getUserId();
        if (userId == null) {
            return;
        }
        try {
            // The API takes locationName before latitude and longitude, which differs from this
            // method's parameter order.
            mBwfApiV3.updateSettings(userId, emailAboutActions, emailAboutBangabilityUpdate, emailAboutEvents, emailAboutProductUpdates, locationName, latitude, longitude, pushNotification).execute();
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    @Background
    public void deleteAccount(boolean emailAboutActions,
                              boolean emailAboutBangabilityUpdate,
                              boolean emailAboutEvents,
                              boolean emailAboutProductUpdates,
                              boolean pushNotification,
                              Runnable runnable) {
        String userId = getUserId();
        if (userId == null) {
            return;
        }
        try {
            // Sends the notification flags, null for the three location fields and a final true.
            // The runnable runs only when a body comes back, and Retrofit gives no body for a
            // non-2xx answer.
            ResponseBody updatedSettings = mBwfApiV3.deleteAccount(userId, emailAboutActions, emailAboutBangabilityUpdate, emailAboutEvents, emailAboutProductUpdates, null, null,null, pushNotification, true).execute().body();

            if (updatedSettings != null) {
                // Runs on this background thread, so any UI work inside the runnable has to post
                // itself to the main thread.
                runnable.run();
            }

        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    @Background
    public void realDeleteAccount(Runnable runnable) {
        String userId = getUserId();
        if (userId == null) {
            return;
        }
        try {
            // Same rule as deleteAccount: the runnable runs here on the background thread, and
            // only when a body is returned.
            ResponseBody updatedSettings = mBwfApiV3.realDeleteAccount(userId).execute().body();
            if (updatedSettings != null) {
                runnable.run();
            }
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    @Background
    public void enableNotification() {
        String userId = getUserId();
        if (userId == null) {
            return;
        }
        try {
             // Failures are only printed, and no ApiErrorEvent is posted.
             mBwfApiV3.enableNotification(userId, false).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Background
    public void requestUpdateBirthdate(int year, int month, int dayOfMonth) {
        UpdateUserWrapper wrapper = new UpdateUserWrapper();
        wrapper.user = new UpdateUserWrapper.UserData();
        // The three numbers are handed to the wrapper unchanged, and the response is discarded by
        // the caller.
        wrapper.user.setDateOfBirth(year, month, dayOfMonth);
        updateBirthday(wrapper);
    }

    private ResponseBody updateBirthday(UpdateUserWrapper wrapper) {
        ThreadUtils.exceptionIfUiThread();

        String userId = getUserId();
        try {
            // Returns the raw body, or null after a reported IOException.
            return mBwfApiV3.updateUser(userId, wrapper).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
        return null;
    }


    @Background
    public void requestBestFriends() {
        BestFriends bestFriends = getBestFriends();
        if (bestFriends != null) {
            BusProvider.get().post(bestFriends);
        }
    }

    private BestFriends getBestFriends() {
        String userId = getUserId();
        try {
            // A null body makes requestBestFriends post nothing.
            return mBwfApiV3.getBestFriends(userId).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
        return null;
    }

    @Background
    public void updateAboutMe(String school, String work, String aboutMe, String profilePicUrl, String profilePics) {
        try {
            String userId = getUserId();
            mBwfApiV3.updateAboutMe(userId, school, work, aboutMe, profilePicUrl, profilePics).execute();

            // Refetches settings so the cached user reflects the edit before the photo event goes
            // out. The event is posted even if the refetch failed.
            getSettings();

            BusProvider.get().post(new UpdatePhotoEvent());
        } catch (Exception ex) {

            // Any failure is only printed, and no ApiErrorEvent is posted.
            ex.printStackTrace();
        }
    }

    @Background
    public void requestSendInvite(List<SimpleFriend> recipients) {
       sendInvite(recipients);
    }

    private void sendInvite(List<SimpleFriend> recipients) {
        ThreadUtils.exceptionIfUiThread();
        String subject = "Subject";
        String message = "Message";

        String userId = getUserId();

        // The subject and message are the fixed strings above, and only the recipient list comes
        // from the caller.
        InviteFriendsRequest requestBody = InviteFriendsRequest.newRequest(subject, message, recipients);

        try {
            mBwfApiV3.sendPrivateMessage(userId, requestBody).execute();
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    @Background
    public void requestRegisterDevice() {
        registerDevice();
    }

    private ResponseBody registerDevice() {
        ThreadUtils.exceptionIfUiThread();

        String userId = getUserId();
        RegisterUserRequest requestBody = RegisterUserRequest.newInstance(mApp);
        // Skips the call when either value is missing. getUserId itself never returns null.
        if (userId == null || requestBody == null) {
            return null;
        }

        try {
            return mBwfApiV3.registerDevice(userId, requestBody).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
        return null;
    }

    @Background
    public void requestMutualFriends(String fbFriendId) {
        int thisCallCount = mGetMutualFriendsCallCount;
        MutualFriendsList mutualFriends = getMutualFriends(fbFriendId);
        // Drops the result when nothing came back or when the counter is now below the snapshot
        // taken before the request.
        if (thisCallCount > mGetMutualFriendsCallCount ||  mutualFriends == null) {
            return;
        }
        BusProvider.get().post(new ReceivedMutualFriendsEvent(mutualFriends));
    }

    private MutualFriendsList getMutualFriends(String fbFriendId) {
        ThreadUtils.exceptionIfUiThread();
        String userId = getUserId();

        String interestedIn = getInterestedIn();

        try {
            // Passes the fixed count 30 along with the current interest filter.
            return mBwfApiV3.getMutualFriends(userId, fbFriendId, interestedIn, 30).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
        return null;
    }

    @Background
    public void requestUpdateLocation(String latitude, String longitude, String userLocation) {
        updateLocation(latitude, longitude, userLocation);
    }

    private void updateLocation(String latitude, String longitude, String userLocation) {
        ThreadUtils.exceptionIfUiThread();
        String userId = getUserId();
        if (userId == null) {
            return;
        }

        try {
            // Reuses the settings endpoint, passing null for every flag and only the location
            // values.
            ResponseBody responseBody = mBwfApiV3.updateSettings(userId, null, null, null, null, userLocation, latitude, longitude, null).execute().body();
            if(responseBody != null) {
                // The flag, the time in milliseconds and the event are set only when a body comes
                // back. The false in LocationAddedEvent marks success, and addNewLocation passes
                // true on failure.
                Datastore.getInstance().setLocationUpdated(true);
                mAppData.lastLocationUpdate().put(System.currentTimeMillis());
                BusProvider.get().post(new LocationAddedEvent(false));
            }
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }


    private NotificationList getNotifications() {
        ThreadUtils.exceptionIfUiThread();

        String userId = getUserId();
        String bwfToken = getBwfAccessToken();

        try {
            // Builds the base client when this singleton has no client yet.
            if(mBwfApiV3 == null) {
                init();
            }
            // Rebuilds the client before every notification request. getBwfAccessToken returns the
            // cached field when it is set, so the latest refreshed token is used.
            addHeader(bwfToken);
            return mBwfApiV3.getNotifications(userId).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
        return null;
    }

    @Background
    public void requestNotifications() {
        NotificationList notificationList = getNotifications();
        if (notificationList == null) {
            return;
        }
        BusProvider.get().post(notificationList);
    }

    @Background
    public void requestSendAnonymousInvitation(String toFbId, String toName, String number) {
        sendAnonymousInvitation(toFbId, toName, number);
    }

    private void sendAnonymousInvitation(String toFbId, String toName, String number) {
        ThreadUtils.exceptionIfUiThread();
        String userId = getUserId();
        try {
            mBwfApiV3.sendAnonymousInvite(userId, toFbId, toName, number).execute();
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    /**
     * Cancels the deck loads before buying. UpgradeEvent is posted even when the body is null, for
     * example on a non-2xx answer.
     */
    @Background(id = "request-buy-upgrade")
    public void goForBuyUpgrade(String typeUpgrade) {

        BusProvider.get().post(new FriendListRefreshStartedEvent());

        BackgroundExecutor.cancelAll("request-friends", true);
        BackgroundExecutor.cancelAll("request-daily-picks", true);
        BackgroundExecutor.cancelAll("request-additional-friends", true);
        BackgroundExecutor.cancelAll("request-attendees", true);

        String userId = getUserId();
        try {
            ResponseBody upgradeResponse;
            upgradeResponse = mBwfApiV3.upgradeBuy(userId, typeUpgrade).execute().body();
            BusProvider.get().post(new UpgradeEvent(upgradeResponse));
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    @Background(id = "request-subscription-upgrade")
    public void upgradeSubscriptionByType(Context context, String sku, String experiment_id, String purchaseToken, String packageName) {

        BusProvider.get().post(new FriendListRefreshStartedEvent());

        BackgroundExecutor.cancelAll("request-friends", true);
        BackgroundExecutor.cancelAll("request-daily-picks", true);
        BackgroundExecutor.cancelAll("request-additional-friends", true);
        BackgroundExecutor.cancelAll("request-attendees", true);

        String appsflyerId = getUserId();
        //get google advertising ID
        AdvertisingIdClient.Info idInfo = null;

        // The user id is stored in the appsflyer_id field and is also passed as the first argument
        // of the activation call.
        AppsflyerCredentialWrapper wrapper = new AppsflyerCredentialWrapper();
        wrapper.appsflyer_id = appsflyerId;
        wrapper.experiment_id = experiment_id;

        try {
            // AdvertisingIdClient blocks and must not run on the main thread, which this
            // @Background method keeps to. If Play services fail, an empty advertising id is sent
            // instead.
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String advId = idInfo.getId();
            wrapper.advertising_id = advId;
        } catch (IOException |GooglePlayServicesNotAvailableException| GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            wrapper.advertising_id = "";
        }

        try {
            ResponseBody upgradeResponse;
            upgradeResponse = mBwfApiV3.activateSubscription(appsflyerId, purchaseToken, packageName, sku, experiment_id, wrapper).execute().body();

            // Posted whether or not the body is null, so subscribers have to handle both.
            BusProvider.get().post(new UpgradeEvent(upgradeResponse));
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }

    @Background
    public void getPaywallDisplaySettings() {
        ThreadUtils.exceptionIfUiThread();

        String userId = getUserId();

        if (userId != null) {

            try {

                PaywallDisplaySettings testSettings = mBwfApiV3.getPaywallDisplaySettings(userId).execute().body();

                // A null body leaves the stored settings unchanged. Only an IOException installs
                // the defaults below.
                if (testSettings != null) {
                    Datastore.getInstance().setPaywallDisplaySettings(testSettings);
                }

            } catch (IOException e) {

                e.printStackTrace();
                BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));

                Datastore.getInstance().setPaywallDisplaySettings(Datastore.getDefaultPaywallDisplaySettings());

            }

        }
    }

    //endregion

    //region Device info endpoints
    @Background
    public void updateDeviceInfo(String uuid, String version, String os, String locale) {
        String userId = getUserId();
        if (userId == null) {
            return;
        }
        try {
            // Ignores the response. A failure posts ApiErrorEvent.
            mBwfApiV3.updateDeviceInfo(userId, uuid, version, os, locale).execute();
        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }
    //endregion

    //region Likes, coins and location endpoints

    @Background
    public void sweetLike(Friend friend, SweetLikeType likeType, String specialReasonContent) {

        incrementActionCount();

        String userId = getUserId();
        if (userId == null) {
            return;
        }

        try {
            // The like type is sent as its toString value. An expired token refreshes without
            // sending the like again, and a null body is caught below as a NullPointerException.
            HangBangResponse sweetLike = mBwfApiV3.sweetLike(userId, friend.fbId, likeType.toString(), specialReasonContent).execute().body();

            if (sweetLike.isAccessTokenExpired() || sweetLike.oauthException()) {
                refreshBwfAccessToken();
            } else {
                notifyIfMatch(friend.name, friend.fbId, sweetLike.matchStatus, sweetLike.getMatchId());
            }

        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Background
    public void getCoinBalance() {

        String userId = getUserId();

        if (userId == null) {
            return;
        }

        try {
            CoinResponse response = mBwfApiV3.getCoinBalance(userId).execute().body();

            // A response with an error posts nothing.
            if (!response.hasError()) {
                // Integer.valueOf parses the amount. For example, "25" gives 25, while "25.0"
                // throws NumberFormatException, which is caught below and reported as an API
                // error.
                mCoinBalance = Integer.valueOf(response.amount);
                CoinBalanceEvent event = new CoinBalanceEvent(mCoinBalance);
                BusProvider.get().post(event);
            }

        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }

    }

    @Background
    public void redeemCoin(Purchase purchase) {

        String userId = getUserId();

        if (userId == null) {
            return;
        }

        try {
            RedeemCoinResponse response = mBwfApiV3.redeemCoin(
                    userId,
                    purchase.getToken(),
                    purchase.getOrderId(),
                    purchase.getSku()
            ).execute().body();

            if (!response.hasError()) {
                // The cached balance is updated before the event is posted, so a listener that
                // reads getSavedCoinBalance sees the new value.
                mCoinBalance = Integer.valueOf(response.amount);
                CoinRedeemEvent event = new CoinRedeemEvent(response.amount, purchase);
                BusProvider.get().post(event);
            }

        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }

    }

    @Background
    public void sendCrush(String recipientFbId) {

        String userId = getUserId();

        if (userId == null) {
            return;
        }

        try {

            mBwfApiV3.sendCrush(userId, recipientFbId).execute();

            // Posted once execute returns, whatever the HTTP status, because Retrofit throws only
            // on transport failures.
            BusProvider.get().post(new CrushSentEvent(recipientFbId));

        } catch (IOException e) {
            e.printStackTrace();

            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));

        }
    }


    @Background(id = "request-location")
    public void getCompassLocation() {

        String userId = getUserId();

        if (userId == null) {
            return;
        }

        try {
            Response<LocationList> response = mBwfApiV3.getSavedLocation(userId).execute();

            // The body is posted even when null, for example after a non-2xx answer.
            BusProvider.get().post(response.body());

        } catch (IllegalStateException e) {

            // An IllegalStateException is reported as an empty LocationList instead of an error,
            // so listeners get an empty set of locations.
            BusProvider.get().post(new LocationList());

        } catch (Exception e) {
            e.printStackTrace();

            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }

    }

    @Background
    public void updateCompassLocation(LocationUpdateWrapper wrapper) {

        String userId = getUserId();

        if (userId == null) {
            return;
        }

        try {
            mBwfApiV3.saveLocation(userId, wrapper).execute();
        } catch (IOException e) {
            e.printStackTrace();
            // Failures go only to Crashlytics, and no event is posted.
            Crashlytics.logException(e);
        }


    }

    @Background
    public void addNewLocation(Location location) {

        String userId = getUserId();

        if (userId == null) {
            return;
        }

        // The one location goes into the wrapper's add list, the shape the API takes for new
        // locations.
        LocationUpdateWrapper wrapper = new LocationUpdateWrapper();
        wrapper.add = new ArrayList<>();
        wrapper.add.add(location);

        try {
            Response<LocationList> response = mBwfApiV3.addNewLocation(userId, wrapper).execute();

            // The false flag means success and is posted before the updated list. An IOException
            // posts true instead.
            BusProvider.get().post(new LocationAddedEvent(false));
            BusProvider.get().post(response.body());

        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);

            BusProvider.get().post(new LocationAddedEvent(true));

        }
    }

    @Background
    public void activateSupercharge(Purchase purchase) {

        String userId = getUserId();

        if (userId == null) {
            return;
        }

        try {

            String token = purchase.getToken();
            String orderId = purchase.getOrderId();
            String sku = purchase.getSku();

            SuperchargeActivateResponse response = mBwfApiV3.activateSupercharge(
                    userId,
                    token,
                    orderId,
                    sku
            ).execute().body();

            if (!response.hasError()) {
                // The event carries the purchase and the activation timestamp from the response
                // wrapper.
                SuperchargeActivateEvent event = new SuperchargeActivateEvent(purchase, response.wrapper.timestamp);
                BusProvider.get().post(event);
            }

        } catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }

    }


    //endregion

    //region Viewers endpoint
    @Background
    public void getViewers(int offset, int size) {
        String userId = getUserId();
        try {

            ViewerList response = mBwfApiV3.getViewers(userId, offset, size).execute().body();
            // The ViewerList is posted even when it is null.
            BusProvider.get().post(response);
        }
        catch (IOException e) {
            e.printStackTrace();
            BusProvider.get().post(new ApiErrorEvent(ErrorType.BWF_API, e));
        }
    }
    //endregion

    //region Authenticate Endpoint
    public Response<ResponseBody> authenticate() {

        // Builds a separate client from the provider's base client with no token, and leaves
        // mBwfApiV3 untouched. The call runs synchronously on the caller's thread.
        BwfApiV3 api = new Retrofit.Builder()
                .client(OkHttpProvider.get().getClient())
                .baseUrl(Api.SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BwfApiV3.class);

        String userId = getUserId();
        String facebookAccessToken = getFbAccessToken();

        try {
            // Returns the whole Response so the caller can read the status and headers. On an
            // IOException the method returns null and posts no event.
            return api.authenticate(userId, facebookAccessToken).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    //endregion

    //region Report user endpoint
    @Background
    public void reportUser(String reportedUserId, String reportType) {
        String ownId = getUserId();
        if (ownId == null) { return; }
        try {
            Response<ResponseBody> response = mBwfApiV3.reportUser(ownId, reportedUserId, reportType).execute();
            // Retrofit sets errorBody only for non-2xx answers, so any other answer counts as
            // REPORTED. string() consumes the error body, so it is read only once.
            if (response.errorBody() != null) {
                returnReportUser(new OptionUserEvent
                        (OptionUserType.ERROR, response.errorBody().string()));
            } else {
                returnReportUser(new OptionUserEvent(OptionUserType.REPORTED, null));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including one thrown while reading the error body, becomes an ERROR
            // event with its message.
            returnReportUser(new OptionUserEvent(OptionUserType.ERROR, ex.getLocalizedMessage()));
        }
    }

    /**
     * AndroidAnnotations runs this on the main thread, so report results reach subscribers there,
     * while other events in this class are posted from background threads.
     */
    @UiThread
    void returnReportUser(OptionUserEvent result) {
        BusProvider.get().post(result);
    }
    //endregion

    //region Coin balance
    public int getSavedCoinBalance() {
        // Returns the last balance from getCoinBalance, redeemCoin or setCoin without any network
        // call.
        return mCoinBalance;
    }

    public void setCoin(int coin) {
        // Changes only the local value, and nothing is sent to the server.
        this.mCoinBalance = coin;
    }
    //endregion


}
