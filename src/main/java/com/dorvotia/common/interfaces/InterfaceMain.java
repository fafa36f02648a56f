/*
 * Host contract that screens call back into for the current user and photo, coin checks and
 * spending, subscription and paywall dialogs, purchases, location updates and title bar text. A
 * group of resume callbacks lets each screen report when it comes back into view; the chat one
 * also carries the match id.
 */
package com.dorvotia.common.interfaces;

import com.dorvotia.common.model.User;

public interface InterfaceMain {

    void setUser(User user);
    void updateUserPhoto();
    boolean hasEnoughCoin(int requiredCoin);
    void showSubscriptionDialog();
    void showSubscriptionDialog(boolean customButtons);
    void showFriendList();
    void initiateSubscriptionPurchase(int planId);
    void onLocationUpdated(String location);
    void spendCoin(int coinToSpend);

    void onInboxFragmentResume();
    void onViewerFragmentResume();
    void onUserFragmentResume();
    void onNearbySingleFragmentResume();
    void onProfileFragmentResume();
    void onChatFragmentResume(String matchId);
    void onPremiumSettingsResume();
    void onStoreFragmentResume();

    void setTitleText(String text, boolean needDropDown);
    void setTitleText(int stringId, boolean needDropDown);
    void setTitleDropDownEnabled(boolean enabled);

    void onPaywallDismiss();
    void showPrivacyPolicyDialog(Boolean cancelable);
    void showPaywall();
    void buySupercharge();
    void requestCheckSubscription();
}
