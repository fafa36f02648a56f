/*
 * Hosts the signed-in screens in one container and routes between them. The title's menu, the
 * launching notification or deep link, and ChangeFragmentEvent posts all end in
 * onChangeFragmentEvent, which swaps the fragment in fl_container. initViews sets the API token,
 * then asks for balance, paywall settings and the account, and starts device location once
 * permission is held. Bus handlers run only between onStart and onStop. Purchases go through
 * BillingStandIn.buy and on to mApi; coin packs and supercharge are consumed when their confirming
 * event arrives. Shared flags live in the "pref_name" preferences.
 */
package com.dorvotia.common.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.api.FriendListSerializer;
import com.dorvotia.common.app.Constant;
import com.dorvotia.common.dialogs.LocationAlertDialog;
import com.dorvotia.common.dialogs.MatchDialog;
import com.dorvotia.common.dialogs.PrivacyPolicyDialog;
import com.dorvotia.common.dialogs.RateAlertDialog;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.BuyEvent;
import com.dorvotia.common.events.ChangeFragmentEvent;
import com.dorvotia.common.events.CoinRedeemEvent;
import com.dorvotia.common.events.GetFreePicksEvent;
import com.dorvotia.common.events.MatchEvent;
import com.dorvotia.common.events.NewMsgEvent;
import com.dorvotia.common.events.ProfileModeChangeEvent;
import com.dorvotia.common.events.ShowDailyPicksEvent;
import com.dorvotia.common.events.SuperchargeActivateEvent;
import com.dorvotia.common.events.UpgradeEvent;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.fragment.ChatFragment;
import com.dorvotia.common.fragment.ChatFragment_;
import com.dorvotia.common.fragment.DialogFragmentNewDownCrush;
import com.dorvotia.common.fragment.DialogFragmentSubscriptionOffer;
import com.dorvotia.common.fragment.DialogFragmentSuperchargeIntro;
import com.dorvotia.common.fragment.DialogFragmentSweetLikeOption;
import com.dorvotia.common.fragment.FragmentPreference;
import com.dorvotia.common.fragment.FragmentSettingsPremium;
import com.dorvotia.common.fragment.FragmentSettingsPremium_;
import com.dorvotia.common.fragment.FragmentViewer;
import com.dorvotia.common.fragment.FriendListFragment;
import com.dorvotia.common.fragment.FriendListFragment_;
import com.dorvotia.common.fragment.InboxFragment;
import com.dorvotia.common.fragment.InboxFragment_;
import com.dorvotia.common.fragment.OfferDialogFragment;
import com.dorvotia.common.fragment.OfferDialogFragment0917;
import com.dorvotia.common.fragment.promo.DialogFragmentPromotion;
import com.dorvotia.common.interfaces.InterfaceCoinStore;
import com.dorvotia.common.interfaces.InterfaceFlavorFragment;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.common.interfaces.InterfaceNewCrush;
import com.dorvotia.common.interfaces.InterfaceSweetLike;
import com.dorvotia.common.location.Constants;
import com.dorvotia.common.location.GeoLocationService;
import com.dorvotia.common.model.Conversation;
import com.dorvotia.common.model.ConversationList;
import com.dorvotia.common.model.DisplayContent;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.FriendList;
import com.dorvotia.common.model.Sender;
import com.dorvotia.common.model.SweetLikeType;
import com.dorvotia.common.model.User;
import com.dorvotia.common.notifications.NotificationReceiver;
import com.dorvotia.common.notifications.models.MessageNotification;
import com.dorvotia.common.prefs.GlobalData_;
import com.dorvotia.common.service.ServiceProfilePhotoChecker;
import com.dorvotia.common.util.Purchase;
import com.dorvotia.common.utils.ProductFlavor;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.views.ProfileMode;
import com.dorvotia.flavor.util.Config;
import com.dorvotia.flavor.util.FragmentFactory;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import standin.billing.BillingStandIn;

/**
 * Main screen after sign-in: hosts the deck, daily picks, interest, inbox, store and account
 * screens in fl_container (picked from the title's drop-down menu), opens the notification or
 * deep link it was started for, and runs the paid actions through the store.
 */
@EActivity(R.layout.activity_daily_pick)
public class ActivityDailyPick extends AppCompatActivity
        implements InterfaceMain, InterfaceCoinStore, InterfaceNewCrush, InterfaceSweetLike {

    /**
     * Store products of the subscription plans, indexed by the planId of
     * initiateSubscriptionPurchase: weekly, monthly, monthly with free trial.
     */
    private static final String[] SUBSCRIPTION_SKUS = {"1weeksub", "1monthsub", "1monthsub7daytrial"};
    /**
     * Product bought by buySupercharge; the purchase goes to activateSupercharge and is consumed
     * in onSuperchargeActivateEvent.
     */
    private static final String SKU_SUPERCHARGE = "supercharge";
    /**
     * Request code that onRequestPermissionsResult matches to tell the location prompt's answer
     * from any other.
     */
    private static final int REQUEST_LOCATION = 3;

    @Bean BwfApiV3Service mApi;
    @Pref GlobalData_ mGlobalData;
    @ViewById(R.id.tv_title) TextView mTitle;
    @ViewById(R.id.iv_drop_down) ImageView mDropDown;
    @ViewById(R.id.iv_new_msg) View mNewMsgBadge;
    @ViewById(R.id.iv_user) ImageView mUserImage;
    @ViewById(R.id.iv_supercharge) View mSuperchargeButton;
    @ViewById(R.id.ll_menu) LinearLayout mMenu;

    /**
     * Supplies the flavor's store, supercharge, coin store and coin promo fragments; each getter
     * has a matching name getter giving the tag the fragment is shown under.
     */
    private final InterfaceFlavorFragment mFlavorFragments = new FragmentFactory();
    /**
     * Lets a hosted screen suppress the title arrow: setTitleText shows the arrow only while this
     * is true, and toggleMenu opens the menu only while the arrow is visible.
     */
    private boolean mDropDownEnabled = true;

    @AfterViews
    void initViews() {
        // Every child of the menu layout is wired to onMenuItemClicked; a child whose id the
        // switch does not list does nothing when tapped.
        for (int i = 0; i < mMenu.getChildCount(); i++) {
            mMenu.getChildAt(i).setOnClickListener(this::onMenuItemClicked);
        }
        BillingStandIn.loadPrices();
        // A notification may start this screen in a fresh process, before ActivityMain set the
        // server token on the API.
        mApi.addHeader(mApi.getBwfAccessToken());
        mApi.getCoinBalance();
        mApi.getPaywallDisplaySettings();
        mApi.requestRegisterDevice();
        loadUser();
        // With the permission already held, location starts at once; otherwise the system prompt's
        // answer arrives in onRequestPermissionsResult, which starts it only on a grant, so a
        // refusal leaves location off for this run.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startDeviceLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
        // After a recreation the restored fragments are already in place.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            handleIntent(getIntent());
        }
        // Needs both the Datastore flag and an unset hasShownPrivacyPolicyFromPicks pref; this
        // class never writes that pref, so the dialog comes back each time initViews runs until
        // the pref is set.
        if (Datastore.getInstance().isShowUpdatedPrivacyFromPicks() && !mGlobalData.hasShownPrivacyPolicyFromPicks().get()) {
            showPrivacyPolicyDialog(false);
        }
        new RateAlertDialog(this).showIfNeeded(Datastore.getInstance().getPromtDetails());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request yields empty arrays, hence the length check before reading the
        // first result.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDeviceLocation();
        }
    }

    private void startDeviceLocation() {
        // The receiver is passed to the service as a Parcelable extra; the service answers through
        // it with a result code and a place map.
        startService(new Intent(this, GeoLocationService.class).putExtra(Constants.RECEIVER, new DeviceLocationReceiver()));
    }

    /**
     * The device's place is sent as the user's location; with no fix at all the user is shown how
     * to turn location on.
     */
    private class DeviceLocationReceiver extends ResultReceiver {
        DeviceLocationReceiver() {
            // Results are delivered on the main thread, where the fragment manager may be touched.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == Constants.SUCCESS_RESULT) {
                // The map's latitude, longitude and place-name strings go to the server unchanged.
                Map<String, String> place = (Map<String, String>) resultData.getSerializable(Constants.RESULT_MAP);
                mApi.requestUpdateLocation(place.get(Constants.RESULT_LATITUDE), place.get(Constants.RESULT_LONGITUDE),
                        place.get(Constants.RESULT_LOCATION_NAME));
            } else if (resultCode == Constants.FAILURE_ALL_RESULT && !getSupportFragmentManager().isStateSaved()
                    && getSupportFragmentManager().findFragmentByTag(LocationAlertDialog.class.getSimpleName()) == null) {
                // Other failure codes are ignored. The alert is skipped once state is saved,
                // because showing a dialog fragment then throws. It is also skipped while one is
                // attached under its class-name tag, so repeated failures do not stack alerts.
                LocationAlertDialog.showFragment(getSupportFragmentManager());
            }
        }
    }

    /**
     * Listens from before the hosted screens start until the screen is hidden, so no answer to
     * their first requests, or to the conversation list asked here, is missed.
     */
    @Override
    protected void onStart() {
        BusProvider.get().register(this);
        super.onStart();
        // Asked on every start, so a down crush that arrived while the screen was hidden is
        // offered on return.
        mApi.requestConversationList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistered after super.onStop; events posted while stopped are neither delivered nor
        // replayed on the next start.
        BusProvider.get().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge follows the stored has_new_msg flag on each resume, replacing whatever
        // onNewMsgEvent showed; this class never writes that flag.
        mNewMsgBadge.setVisibility(getSharedPreferences("pref_name", MODE_PRIVATE).getBoolean("has_new_msg", false) ? View.VISIBLE : View.GONE);
        // Hidden once Datastore reports supercharge as active, so the offer is not shown to
        // someone who already has it.
        mSuperchargeButton.setVisibility(Datastore.getInstance().getHasSupercharge() ? View.GONE : View.VISIBLE);
    }

    /**
     * Notification taps carry an action and its payload; a launch from ActivityMain may carry the
     * deep link's offer (d, t, p, target).
     */
    private void handleIntent(Intent intent) {
        // Exactly one branch runs. Example: extras d, p and t open the deck plus the promotion,
        // not the paywall; extras t and target alone open the paywall, not the plans.
        String action = intent.getAction();
        if (NotificationReceiver.ACTION_MESSAGE.equals(action)) {
            openChat((MessageNotification) intent.getSerializableExtra(NotificationReceiver.MESSAGE_NOTIFICATION));
        } else if (NotificationReceiver.ACTION_MATCH.equals(action)) {
            showInbox();
        } else if (NotificationReceiver.ACTION_DAILY_PICKS.equals(action)) {
            showDailyPicks();
        } else {
            // New friends are only in the deck once the cached list is fetched again.
            if (NotificationReceiver.ACTION_NEW_FRIENDS.equals(action)) {
                FriendListSerializer.clearCache(this);
            }
            showFriendList();
            if (intent.hasExtra("d") && intent.hasExtra("p")) {
                DialogFragmentPromotion promotion = new DialogFragmentPromotion();
                // The promotion receives every extra of the launching intent as its arguments.
                promotion.setArguments(intent.getExtras());
                promotion.show(getSupportFragmentManager(), DialogFragmentPromotion.class.getSimpleName());
            } else if (intent.hasExtra("t")) {
                showPaywall();
            } else if (getString(R.string.buy_target_url).equals(intent.getStringExtra("target"))) {
                showSubscriptionDialog(true);
            }
        }
    }

    private void openChat(MessageNotification message) {
        // The inbox goes in first and clears the history, so when the chat is added with its
        // back-stack flag, Back returns to the inbox.
        showInbox();
        // A bang notification opens its conversation by bangId; any other opens the hang
        // conversation by hangId.
        boolean isBang = message.isBang();
        ChatFragment chat = ChatFragment_.builder()
                .mConvoType(isBang ? "bang" : "hang")
                .mConversationId(isBang ? message.bangId : message.hangId)
                .mFriendName(message.sender.name)
                .mUserId(mApi.getUserId())
                .mFriendId(message.sender.fbId)
                .mFriendImageUrl(message.sender.profilePicUrl)
                .build();
        onChangeFragmentEvent(new ChangeFragmentEvent(chat, true, ChatFragment.class.getSimpleName()));
    }

    private void showInbox() {
        onChangeFragmentEvent(new ChangeFragmentEvent(InboxFragment_.builder().build(), InboxFragment.class.getSimpleName()));
    }

    private void showDailyPicks() {
        // Daily picks reuse the deck fragment with mIsDailyPicksShowing set, under the same tag,
        // so onReceiveFriendList feeds both.
        onChangeFragmentEvent(new ChangeFragmentEvent(FriendListFragment_.builder().mIsDailyPicksShowing(true).build(), FriendListFragment.class.getSimpleName()));
        // Title and menu selection are set here directly and take effect before the queued
        // fragment change runs.
        setTitleText(R.string.main_menu_daily_picks, true);
        selectMenuItem(R.id.tv_menu_daily_picks);
    }

    void onMenuItemClicked(View item) {
        // Interest, store and settings set no title or selection here; onViewerFragmentResume,
        // onStoreFragmentResume and onPremiumSettingsResume do that when they are called.
        switch (item.getId()) {
            case R.id.tv_menu_friends:
                showFriendList();
                break;
            case R.id.tv_menu_daily_picks:
                showDailyPicks();
                break;
            case R.id.tv_menu_interest:
                onChangeFragmentEvent(new ChangeFragmentEvent(new FragmentViewer(), FragmentViewer.class.getSimpleName()));
                break;
            case R.id.tv_menu_messages:
                showInbox();
                break;
            case R.id.tv_menu_store:
                onChangeFragmentEvent(new ChangeFragmentEvent(mFlavorFragments.getStoreFragment(), mFlavorFragments.getStoreFragmentName()));
                break;
            case R.id.tv_menu_settings:
                onChangeFragmentEvent(new ChangeFragmentEvent(FragmentSettingsPremium_.builder().build(), FragmentSettingsPremium.class.getSimpleName()));
                break;
        }
    }

    @Click(R.id.ll_title)
    void toggleMenu() {
        // The menu toggles only while the drop-down arrow is shown, so a screen without the arrow
        // has no menu.
        if (mDropDown.getVisibility() == View.VISIBLE) {
            mMenu.setVisibility(mMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Click(R.id.iv_supercharge)
    void showSuperchargeOffer() {
        mFlavorFragments.getSuperchargeFragment().show(getSupportFragmentManager(), mFlavorFragments.getSuperchargeFragmentName());
    }

    private void selectMenuItem(int id) {
        for (int i = 0; i < mMenu.getChildCount(); i++) {
            // Selects only the child with the given id; an id that is not in the menu clears every
            // selection.
            mMenu.getChildAt(i).setSelected(mMenu.getChildAt(i).getId() == id);
        }
    }

    /**
     * Reloads the account from the server: subscription state, photo, and the first-run tutorial.
     */
    @Background
    void loadUser() {
        // Runs off the main thread through the ActivityDailyPick_ override. A null answer leaves
        // the stored subscription flag and the photo unchanged.
        User user = mApi.getSettings();
        if (user != null) {
            // subscriptionUntil must lie after the current time to count; a null or unparsable
            // value counts as no subscription.
            Datastore.getInstance().setHasSubscription(isInFuture(user.subscriptionUntil));
            onUserLoaded(user);
        }
    }

    @UiThread
    void onUserLoaded(User user) {
        setUser(user);
        if (!mGlobalData.hasShownTutorial().get()) {
            // Started on every load while hasShownTutorial is unset, including reloads after an
            // upgrade. match_female is true for any intrestedIn other than exactly "male", null
            // included.
            startActivity(new Intent(this, TutorialActivity.class).putExtra("match_female", !"male".equals(user.intrestedIn)));
        }
    }

    private static boolean isInFuture(String date) {
        try {
            // Expects an ISO 8601 time with a zone offset or Z (pattern XXX) and Locale.US digits;
            // parse ignores trailing text after a valid prefix.
            return date != null && new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(date).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private void purchaseSubscription(String sku, String experimentId) {
        // When buy returns no purchase, nothing is sent to the server.
        Purchase purchase = BillingStandIn.buy(sku, true);
        if (purchase != null) {
            // Sends product, experiment id, purchase token and package name; any answer is handled
            // outside this method.
            mApi.upgradeSubscriptionByType(this, purchase.getSku(), experimentId, purchase.getToken(), getPackageName());
        }
    }

    //region Bus events
    @Subscribe
    @UiThread
    public void onChangeFragmentEvent(ChangeFragmentEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        // A top-level screen starts a new history; a screen opened from another one goes back to it.
        if (!event.mAddToBackStack) {
            // Pops every entry, the first included. The pop is queued ahead of the transaction
            // committed below, so the replace lands on an empty history.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Replace removes every fragment in fl_container, so only one screen is present at a time;
        // the tag is what findFragmentByTag lookups use.
        FragmentTransaction transaction = fm.beginTransaction().replace(R.id.fl_container, event.mFragment, event.mTag);
        if (event.mAddToBackStack) {
            transaction.addToBackStack(event.mTag);
        }
        // Allows state loss because this runs as a queued main-thread task that may fire after
        // onSaveInstanceState; a change committed then can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        // Any screen change closes the drop-down menu.
        mMenu.setVisibility(View.GONE);
    }

    @Subscribe
    @UiThread
    public void onMatchEvent(MatchEvent event) {
        Friend friend = new Friend();
        friend.name = event.getFriendName();
        friend.fbId = event.getFriendId();
        // The event carries no picture, so a square profile URL is built from the friend's id at
        // the standard profile size.
        friend.profilePicUrl = FbUtils.getSquareProfileUrl(this, friend.fbId, SizeUtils.PROFILE_IMAGE_SIZE);
        MatchDialog.newInstance(mApi.getUserId(), friend, event.getMatch(), event.getMatchId())
                .show(getSupportFragmentManager(), MatchDialog.class.getSimpleName());
    }

    /**
     * The deck's list comes on the bus raw; the shown deck takes it.
     */
    @Subscribe
    @UiThread
    public void onReceiveFriendList(FriendList friendList) {
        // The photo checker receives every list, whatever screen is shown.
        startService(new Intent(this, ServiceProfilePhotoChecker.class).putExtra(ServiceProfilePhotoChecker.KEY_FRIEND_LIST, friendList));
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Only the deck or daily picks, both FriendListFragment, take the list; on any other
        // screen it is dropped here.
        if (shown instanceof FriendListFragment) {
            ((FriendListFragment) shown).onReceiveFriendList(friendList);
        }
    }

    @Subscribe
    @UiThread
    public void onShowDailyPicksEvent(ShowDailyPicksEvent event) {
        showDailyPicks();
    }

    @Subscribe
    @UiThread
    public void onNewMsgEvent(NewMsgEvent event) {
        // Only shows the badge and stores nothing.
        mNewMsgBadge.setVisibility(View.VISIBLE);
    }

    /**
     * A buy button without a product opens the plans; a promo or offer buys its product.
     */
    @Subscribe
    @UiThread
    public void onBuyEvent(BuyEvent event) {
        // Example: a null sku opens the plans dialog; a sku with isSubscription true starts a
        // subscription purchase carrying the event's experiment id; any other sku is bought as a
        // coin pack.
        if (event.sku == null) {
            showSubscriptionDialog(true);
        } else if (event.isSubscription) {
            purchaseSubscription(event.sku, event.experimentId);
        } else {
            initCoinPurchase(event.sku);
        }
    }

    @Subscribe
    @UiThread
    public void onGetFreePicksEvent(GetFreePicksEvent event) {
        mApi.redeemDailyPicks();
    }

    /**
     * The server credited the coins, so the store may sell the pack again.
     */
    @Subscribe
    @UiThread
    public void onCoinRedeemEvent(CoinRedeemEvent event) {
        // Consumption waits for this event, so a purchase whose credit never comes back stays
        // unconsumed.
        BillingStandIn.consume(event.purchase);
    }

    @Subscribe
    @UiThread
    public void onSuperchargeActivateEvent(SuperchargeActivateEvent event) {
        // Consumes the purchase, sets the Datastore flag and hides the button together; the flag
        // also keeps onResume from showing the button again.
        BillingStandIn.consume(event.purchase);
        Datastore.getInstance().setHasSupercharge(true);
        mSuperchargeButton.setVisibility(View.GONE);
        // This class only reads has_shown_supercharge_intro, so the intro appears on each
        // activation until that flag is stored.
        if (!getSharedPreferences("pref_name", MODE_PRIVATE).getBoolean("has_shown_supercharge_intro", false)) {
            new DialogFragmentSuperchargeIntro().show(getSupportFragmentManager(), DialogFragmentSuperchargeIntro.class.getSimpleName());
        }
    }

    @Subscribe
    @UiThread
    public void onUpgradeEvent(UpgradeEvent event) {
        // A subscription change reloads the account, refreshing the subscription flag and the
        // photo.
        loadUser();
    }

    /**
     * Asks about the first down crush received that was not answered yet.
     */
    @Subscribe
    @UiThread
    public void onReceiveConversationList(ConversationList conversationList) {
        SharedPreferences prefs = getSharedPreferences("pref_name", MODE_PRIVATE);
        String tag = DialogFragmentNewDownCrush.class.getSimpleName();
        // Example: given conversations A (down crush, sender answered), B and C (down crushes,
        // unanswered), only B is asked about, and C waits for a later list. The key is per sender,
        // so all of one sender's crushes count as answered together.
        for (Conversation conversation : conversationList.mMessages) {
            if (conversation.isDownCrush() && !prefs.getBoolean(Constant.KEY_HAS_SHOWN_CRUSH_PROMPT + conversation.sender.fbId, false)
                    && getSupportFragmentManager().findFragmentByTag(tag) == null) {
                Bundle args = new Bundle();
                args.putString(DialogFragmentNewDownCrush.KEY_BANG_ID, conversation.bangId);
                args.putString(DialogFragmentNewDownCrush.KEY_HANG_ID, conversation.hangId);
                args.putSerializable(DialogFragmentNewDownCrush.KEY_SENDER, conversation.sender);
                DialogFragmentNewDownCrush dialog = new DialogFragmentNewDownCrush();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), tag);
                // Stops at one dialog, because the dialog just shown may not be found by its tag
                // until its commit has run.
                return;
            }
        }
    }

    /**
     * In the SWEET flavor a swipe up is a sweet like, while likes remain: the user picks what it
     * is for.
     */
    @Subscribe
    @UiThread
    public void onProfileModeChangedEvent(ProfileModeChangeEvent event) {
        // Example: with sweet_like_count at 1, a swipe up opens the option dialog; once
        // onSweetLikeTargetSelected lowers the count to 0, a swipe up opens nothing here.
        if (Config.FLAVOR == ProductFlavor.SWEET && event.getMode() == ProfileMode.SWIPED_UP
                && getSharedPreferences("pref_name", MODE_PRIVATE).getInt("sweet_like_count", 0) > 0) {
            Bundle args = new Bundle();
            args.putSerializable(DialogFragmentSweetLikeOption.KEY_FRIEND, event.getFriend());
            DialogFragmentSweetLikeOption dialog = new DialogFragmentSweetLikeOption();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), DialogFragmentSweetLikeOption.class.getSimpleName());
        }
    }
    //endregion

    //region InterfaceMain
    @Override
    public void setUser(User user) {
        // Loads with the application context, so the request is not tied to this activity's
        // lifecycle; the avatar placeholder shows until the picture arrives.
        Glide.with(getApplicationContext()).load(user.profilePicUrl).centerCrop().placeholder(R.drawable.img_avatar).into(mUserImage);
    }

    @Override
    public void updateUserPhoto() {
        setUser(mApi.getUser());
    }

    /**
     * Short of coins, the coin store opens instead.
     */
    @Override
    public boolean hasEnoughCoin(int requiredCoin) {
        // Example: a saved balance of 5 against 10 required opens the coin store and returns
        // false; a balance of exactly 10 returns true.
        if (mApi.getSavedCoinBalance() >= requiredCoin) {
            return true;
        }
        mFlavorFragments.getCoinStoreFragment().show(getSupportFragmentManager(), mFlavorFragments.getCoinStoreFragmentName());
        return false;
    }

    @Override
    public void showSubscriptionDialog() {
        showSubscriptionDialog(false);
    }

    /**
     * customButtons: the plans dialog, whose texts and buttons come from the paywall settings;
     * otherwise the single offer.
     */
    @Override
    public void showSubscriptionDialog(boolean customButtons) {
        if (customButtons) {
            new DialogFragmentSubscriptionOffer().show(getSupportFragmentManager(), DialogFragmentSubscriptionOffer.class.getSimpleName());
        } else {
            showPaywall();
        }
    }

    @Override
    public void showFriendList() {
        // Title and selection are set at once, while the fragment change runs later as a queued
        // main-thread task.
        onChangeFragmentEvent(new ChangeFragmentEvent(FriendListFragment_.builder().build(), FriendListFragment.class.getSimpleName()));
        onNearbySingleFragmentResume();
    }

    @Override
    public void initiateSubscriptionPurchase(int planId) {
        // planId indexes SUBSCRIPTION_SKUS, so it must be 0, 1 or 2, or
        // ArrayIndexOutOfBoundsException is thrown; the experiment id comes from the paywall
        // settings held by Datastore.
        purchaseSubscription(SUBSCRIPTION_SKUS[planId], Datastore.getInstance().getPaywallDisplaySettings().experimentId);
    }

    /**
     * The deck lists people near the chosen location, so its cached list is dropped.
     */
    @Override
    public void onLocationUpdated(String location) {
        // The cache is dropped even when the preference screen is not the one shown.
        FriendListSerializer.clearCache(this);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (shown instanceof FragmentPreference) {
            ((FragmentPreference) shown).onLocationUpdated(location);
        }
    }

    @Override
    public void spendCoin(int coinToSpend) {
        // Lowers only the saved balance: 12 saved with 5 spent stores 7.
        mApi.setCoin(mApi.getSavedCoinBalance() - coinToSpend);
    }

    @Override
    public void onInboxFragmentResume() {
        // The inbox, profile and chat screens all mark the messages entry.
        selectMenuItem(R.id.tv_menu_messages);
    }

    @Override
    public void onViewerFragmentResume() {
        setTitleText(R.string.main_menu_interest, true);
        selectMenuItem(R.id.tv_menu_interest);
    }

    @Override
    public void onUserFragmentResume() {
        selectMenuItem(R.id.tv_menu_settings);
    }

    @Override
    public void onNearbySingleFragmentResume() {
        setTitleText(R.string.main_menu_friends, true);
        selectMenuItem(R.id.tv_menu_friends);
    }

    @Override
    public void onProfileFragmentResume() {
        selectMenuItem(R.id.tv_menu_messages);
    }

    @Override
    public void onChatFragmentResume(String matchId) {
        selectMenuItem(R.id.tv_menu_messages);
    }

    @Override
    public void onPremiumSettingsResume() {
        selectMenuItem(R.id.tv_menu_settings);
    }

    @Override
    public void onStoreFragmentResume() {
        selectMenuItem(R.id.tv_menu_store);
    }

    @Override
    public void setTitleText(String text, boolean needDropDown) {
        mTitle.setText(text);
        // Example: needDropDown true while setTitleDropDownEnabled(false) is in force still hides
        // the arrow.
        mDropDown.setVisibility(needDropDown && mDropDownEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitleText(int stringId, boolean needDropDown) {
        setTitleText(getString(stringId), needDropDown);
    }

    @Override
    public void setTitleDropDownEnabled(boolean enabled) {
        mDropDownEnabled = enabled;
        // Disabling also closes an open menu; enabling shows nothing until the next setTitleText
        // call.
        if (!enabled) {
            mDropDown.setVisibility(View.GONE);
            mMenu.setVisibility(View.GONE);
        }
    }

    /**
     * A user who leaves the paywall without subscribing may get the coin promo instead.
     */
    @Override
    public void onPaywallDismiss() {
        // Requires both no active subscription and the promo flag in Datastore.
        if (!Datastore.getInstance().getHasSubscription() && Datastore.getInstance().isShowPromo()) {
            mFlavorFragments.getCoinPromoFragment().show(getSupportFragmentManager(), mFlavorFragments.getCoinPromoFragmentName());
        }
    }

    @Override
    public void showPrivacyPolicyDialog(Boolean cancelable) {
        PrivacyPolicyDialog.newInstance(this, true).show(getSupportFragmentManager(), PrivacyPolicyDialog.class.getSimpleName());
    }

    /**
     * The single offer of the paywall settings: the full-screen one, else the older one, with its
     * trial text when the product has a trial.
     */
    @Override
    public void showPaywall() {
        DisplayContent content = Datastore.getInstance().getPaywallDisplaySettings().displayContent;
        // fullScreen is a Boolean that may be null, and null counts as false.
        if (Boolean.TRUE.equals(content.fullScreen)) {
            new OfferDialogFragment0917().show(getSupportFragmentManager(), OfferDialogFragment0917.class.getSimpleName());
        } else {
            // A product id containing "trial", such as "1monthsub7daytrial", selects the trial
            // tag; a null id selects the tag without trial.
            new OfferDialogFragment().show(getSupportFragmentManager(), content.productId != null && content.productId.contains("trial")
                    ? OfferDialogFragment.TAG_WITH_TRIAL : OfferDialogFragment.TAG_WITHOUT_TRIAL);
        }
    }

    @Override
    public void buySupercharge() {
        // Follows the coin-pack flow: bought, sent to the server, then consumed when
        // SuperchargeActivateEvent arrives.
        Purchase purchase = BillingStandIn.buy(SKU_SUPERCHARGE, false);
        if (purchase != null) {
            mApi.activateSupercharge(purchase);
        }
    }

    /**
     * Restores the store's subscriptions to the server, then reloads the subscription state.
     */
    @Override
    public void requestCheckSubscription() {
        for (Purchase purchase : BillingStandIn.getSubscriptions()) {
            // Each subscription the store reports is sent again with no experiment id.
            mApi.upgradeSubscriptionByType(this, purchase.getSku(), null, purchase.getToken(), getPackageName());
        }
        // loadUser is queued on a background thread right after the requests above are sent.
        loadUser();
    }
    //endregion

    @Override
    public void initCoinPurchase(String productIdentifier) {
        Purchase purchase = BillingStandIn.buy(productIdentifier, false);
        if (purchase != null) {
            // The server credits the coins; the purchase is consumed in onCoinRedeemEvent.
            mApi.redeemCoin(purchase);
        }
    }

    @Override
    public void acceptCrush(Sender crusher, String bangId, String hangId) {
        // Marked first so the prompt for this sender does not return on the next conversation
        // list.
        markCrushAnswered(crusher);
        mApi.setBang(crusher.name, crusher.fbId, true);
    }

    @Override
    public void declineCrush(Sender crusher, String bangId, String hangId) {
        // Declining only records the answer; nothing goes to the server.
        markCrushAnswered(crusher);
    }

    private void markCrushAnswered(Sender crusher) {
        // Keyed by the sender's fbId, the same key onReceiveConversationList checks.
        getSharedPreferences("pref_name", MODE_PRIVATE).edit().putBoolean(Constant.KEY_HAS_SHOWN_CRUSH_PROMPT + crusher.fbId, true).apply();
    }

    @Override
    public void onSweetLikeTargetSelected(Friend friend, SweetLikeType type, String customMessage) {
        mApi.sweetLike(friend, type, customMessage);
        SharedPreferences prefs = getSharedPreferences("pref_name", MODE_PRIVATE);
        // Lowers the stored count by one; onProfileModeChangedEvent reads this count to decide
        // whether to offer the sweet like dialog.
        prefs.edit().putInt("sweet_like_count", prefs.getInt("sweet_like_count", 0) - 1).apply();
    }
}
