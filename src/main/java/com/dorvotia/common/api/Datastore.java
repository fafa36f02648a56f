/*
 * Holds app-wide state in one lazily created shared instance: cached friend lists, paging state
 * for likes requests, account flags, feature toggles, and paywall and rating-prompt configuration.
 * Callers reach it through getInstance and then read or replace values through getters and
 * setters. Most of these only store and return a value. The paywall settings fall back to defaults
 * when incomplete, the hot-profile locations are split from one comma-separated string, and the
 * prompt details are parsed from stored JSON when read.
 */
package com.dorvotia.common.api;

import com.dorvotia.common.model.DisplayConditions;
import com.dorvotia.common.model.DisplayContent;
import com.dorvotia.common.model.DisplayTo;
import com.dorvotia.common.model.FriendList;
import com.dorvotia.common.model.PaywallDisplaySettings;
import com.dorvotia.common.model.PromtDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class Datastore {

    /**
     * Declared volatile so that a thread doing the unlocked first check in getInstance sees the
     * reference written inside the synchronized block.
     */
    private static volatile Datastore instance;

    /**
     * Starts at 1; this class only stores it, so callers advance or reset it through the setter.
     */
    private int likesApiPageRequestCount = 1;
    private boolean moreRequestAllowed = true;
    private boolean isMale = true;
    private boolean isLocationUpdated;
    private boolean hasSubscription = false;
    private boolean hasSupercharge = false;
    /**
     * Both stay null until the matching setter runs, and the getters return the stored reference
     * as it is, without copying it.
     */
    private FriendList NearbyList, MyLikesList;

    // Local controllings
    private boolean mCanSkipTutorial = false;
    private boolean mCanUseNewLogin = false;
    private int mLoveDialogDelay = 0;
    private boolean mCanUseNewProfile = false;
    private boolean mAdOnLastNearbyScreen = false;
    private boolean mUseNewCardDeck = false;
    private boolean mShowUpdatedPrivacyFromPicks = false;
    private boolean mShowUpdatedPrivacy = false;
    private boolean mShouldShowPromo = false;
    /**
     * Reads as "n/a" until setModifiers replaces it.
     */
    private String mModifiers = "n/a";
    private String mPaywallPosition;
    /**
     * Raw JSON text, kept unparsed here and decoded by getPromtDetails on every call.
     */
    private String mPromtDetails;
    /**
     * Starts empty and is replaced as a whole by setHotProfilesLocation.
     */
    private List<String> hotProfilesLocations = new ArrayList<>();
    private PaywallDisplaySettings  paywallDisplaySettings;

    /**
     * The first caller builds the instance under the class lock and fills in default paywall
     * settings before leaving it. Later callers skip the lock once the reference is set.
     * getPaywallDisplaySettings also rebuilds the defaults whenever it finds the field null.
     */
    public static Datastore getInstance(){
        // Double checked locking
        if (instance == null){
            synchronized (Datastore.class){
                // This second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null){
                    instance = new Datastore();
                    instance.paywallDisplaySettings = getDefaultPaywallDisplaySettings();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new object on each call with every display flag on. It is shown to both genders,
     * after profile creation, and after 7 down-or-date actions, 7 profile views or 7 likes.
     * Content is full screen without pricing options and names a fixed product id.
     */
    public static PaywallDisplaySettings getDefaultPaywallDisplaySettings(){
        PaywallDisplaySettings paywallDisplaySettings = new PaywallDisplaySettings();
        paywallDisplaySettings.displayTo = new DisplayTo();
        paywallDisplaySettings.displayConditions = new DisplayConditions();
        paywallDisplaySettings.displayContent = new DisplayContent();

        paywallDisplaySettings.displayTo.displayToMale = true;
        paywallDisplaySettings.displayTo.displayToFemale = true;

        paywallDisplaySettings.displayConditions.afterProfileCreation = true;
        paywallDisplaySettings.displayConditions.afterAmountOfDownOrDate = true;
        paywallDisplaySettings.displayConditions.amountOfDownOrDate = 7;
        paywallDisplaySettings.displayConditions.afterAmountOfProfileViews = true;
        paywallDisplaySettings.displayConditions.amountOfProfileViews = 7;
        paywallDisplaySettings.displayConditions.afterAmountOfLikes = true;
        paywallDisplaySettings.displayConditions.amountOfLikes = 7;

        paywallDisplaySettings.displayContent.showPricingOptions = false;
        paywallDisplaySettings.displayContent.fullScreen = true;
        paywallDisplaySettings.displayContent.productId = "1monthsub7daytrial";

        return paywallDisplaySettings;
    }

    public PaywallDisplaySettings getPaywallDisplaySettings() {
        // Only displayConditions and displayTo are checked, so a stored object whose
        // displayContent alone is null is returned unchanged. For example, after
        // setPaywallDisplaySettings(null) the next read stores and returns fresh defaults.
        if (paywallDisplaySettings == null || paywallDisplaySettings.displayConditions == null
                || paywallDisplaySettings.displayTo == null) {
            paywallDisplaySettings = getDefaultPaywallDisplaySettings();
        }
        return paywallDisplaySettings;

    }

    public void setPaywallDisplaySettings(PaywallDisplaySettings paywallDisplaySettings) {
        this.paywallDisplaySettings = paywallDisplaySettings;
    }

    public FriendList getNearbyList(){
        return NearbyList;
    }

    public void setNearbyList(FriendList list){
        NearbyList = list;
    }

    public FriendList getMyLikesList(){
        return MyLikesList;
    }

    public void setMyLikesList(FriendList list){
        MyLikesList = list;
    }

    public int getLikesApiPageRequestCount(){
        return likesApiPageRequestCount;
    }

    public void setLikesApiPageRequestCount(int likesApiPageRequestCount){
        this.likesApiPageRequestCount = likesApiPageRequestCount;
    }

    public boolean isMoreRequestAllowed(){
        return moreRequestAllowed;
    }

    public void setMoreRequestAllowed(boolean moreRequestAllowed) {
        this.moreRequestAllowed = moreRequestAllowed;
    }

    /**
     * Replaces the shared instance directly, outside the lock used in getInstance. Passing null
     * makes the next getInstance build a new instance with default values.
     */
    public static void setInstance(Datastore instance) {
        Datastore.instance = instance;
    }

    public boolean isLocationUpdated() {
        return isLocationUpdated;
    }

    public void setLocationUpdated(boolean isLocationUpdated) {
        this.isLocationUpdated = isLocationUpdated;
    }

    public void setIsMale(boolean isMale) {
        this.isMale = isMale;
    }

    public boolean getIsMale() {
        return isMale;
    }

    public void setHasSubscription(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
    }

    public boolean getHasSubscription() {
        return hasSubscription;
    }

    public void setHasSupercharge(boolean hasSupercharge) {
        this.hasSupercharge = hasSupercharge;
    }

    public boolean getHasSupercharge() {
        return hasSupercharge;
    }

    public void setCanSkipTutorial(boolean mCanSkipTutorial) {
        this.mCanSkipTutorial = mCanSkipTutorial;
    }

    public boolean canSkipTutorial() {
        return mCanSkipTutorial;
    }

    public boolean getCanUseNewLogin() {
        return mCanUseNewLogin;
    }

    public void setCanUseNewLogin(boolean mCanUseNewLogin) {
        this.mCanUseNewLogin = mCanUseNewLogin;
    }

    public boolean getCanUseNewProfile() {
        return mCanUseNewProfile;
    }

    public void setCanUseNewProfile(boolean mCanUseNewProfile) {
        this.mCanUseNewProfile = mCanUseNewProfile;
    }

    public String getModifiers() {
        return mModifiers;
    }

    public int getLoveDialogDelay() {
        return mLoveDialogDelay;
    }

    public void setLoveDialogDelay(int mLoveDialogDelay) {
        this.mLoveDialogDelay = mLoveDialogDelay;
    }

    public boolean isAdOnLastNearbyScreen() {
        return mAdOnLastNearbyScreen;
    }

    public void setAdOnLastNearbyScreen(boolean mAdOnLastNearbyScreen) {
        this.mAdOnLastNearbyScreen = mAdOnLastNearbyScreen;
    }

    public boolean isUseNewCardDeck() {
        return mUseNewCardDeck;
    }

    public void setUseNewCardDeck(boolean mUseNewCardDeck) {
        this.mUseNewCardDeck = mUseNewCardDeck;
    }

    public boolean isShowUpdatedPrivacyFromPicks() {
        return mShowUpdatedPrivacyFromPicks;
    }

    public void setShowUpdatedPrivacyFromPicks(boolean show) {
        mShowUpdatedPrivacyFromPicks = show;
    }
    public boolean isShowUpdatedPrivacy() {
        return mShowUpdatedPrivacy;
    }

    public void setShowUpdatedPrivacy(boolean show) {
        mShowUpdatedPrivacy = show;
    }

    public String getPaywallPosition() {
        return mPaywallPosition;
    }
    public void setPaywallPosition(String paywallPosition){
        mPaywallPosition = paywallPosition;
    }

    public boolean isShowPromo() {
        return mShouldShowPromo;
    }
    public void setShowPromo(boolean shouldShowPromo){
        mShouldShowPromo = shouldShowPromo;
    }

    public void setPromtDetails(String promtDetails){
        mPromtDetails = promtDetails;
    }

    /**
     * Splits on commas into a fixed-size list: "a,b,c" gives three entries and "a,b," gives two,
     * because split drops trailing empty parts. Adding to or removing from the result throws
     * UnsupportedOperationException, and a null argument throws NullPointerException.
     */
    public void setHotProfilesLocation(String locations) {
        hotProfilesLocations = Arrays.asList(locations.split(","));
    }

    public List<String> getHotProfilesLocations() {
        return hotProfilesLocations;
    }

    public void setModifiers(String modifiers) {
        mModifiers = modifiers;
    }

    /**
     * Parses the stored JSON on each call and passes the description value as the first argument
     * and the title as the second. A missing key, a non-integer showAgainAfter, null or malformed
     * text, or any other Throwable yields details whose five values are all null.
     */
    public PromtDetails getPromtDetails(){
        try {
            JSONObject jsonObject = new JSONObject(mPromtDetails);
            String title= jsonObject.getString("title");
            String subTitle= jsonObject.getString("description");
            String rateButton= jsonObject.getString("rate_title");
            String cancelButton= jsonObject.getString("cancel_title");
            int showDelay= jsonObject.getInt("showAgainAfter");
            return PromtDetails.Companion.invoke(subTitle,title,rateButton,cancelButton,showDelay);
        } catch (Throwable t) {
            return PromtDetails.Companion.invoke(null,null,null,null,null);
        }

    }
}
