/*
 * Settings screen that keeps five notification choices in user preferences, syncs them with the
 * server, and offers account, support and legal actions. Injection triggers a settings request,
 * and the reply arrives over the event bus only while the fragment is registered between onResume
 * and onPause; it is then written to both prefs and checkboxes. Each user toggle writes its pref
 * at once, and every onPause sends all five prefs plus the stored location to the server. Logout
 * and account deletion each call the API with a callback that posts logout to the UI thread, where
 * local state is cleared and the main activity restarted.
 */
package com.dorvotia.common.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick;
import com.dorvotia.common.activities.ActivityMain_;
import com.dorvotia.common.activities.ActivityWebView;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.api.FriendListSerializer;
import com.dorvotia.common.dialogs.PrivacyPolicyDialog;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.common.model.User;
import com.dorvotia.common.notifications.NotificationSerializer;
import com.dorvotia.common.prefs.AppData_;
import com.dorvotia.common.prefs.GlobalData_;
import com.dorvotia.common.prefs.UserPrefs_;
import com.dorvotia.common.utils.ProductFlavor;
import com.dorvotia.common.views.FontTextView;
import com.dorvotia.flavor.app.ApplicationMain;
import com.dorvotia.flavor.util.Config;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.onesignal.OneSignal;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.UiThreadExecutor;

import zendesk.commonui.UiConfig;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

@EFragment(R.layout.frg_settings)
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    @Bean BwfApiV3Service mApi;
    @Pref UserPrefs_ mUserPrefs;
    @Pref AppData_ mAppData;
    @Pref GlobalData_ mGlobalData;
    @App ApplicationMain mApp;

    @ViewById(R.id.switch_get_match) CheckBox mGetMatchCheckBox;
    @ViewById(R.id.switch_bangability_score) CheckBox mBangabilityScoreCheckBox;
    @ViewById(R.id.switch_bwf_events) CheckBox mBwfEventsCheckBox;
    @ViewById(R.id.switch_bwf_changes) CheckBox mBwfChangesCheckBox;
    @ViewById(R.id.switch_facebook_get_match) CheckBox mFacebookNotificationNewMatch;
    @ViewById(R.id.txt_app_version_name) TextView mAppVersionName;
    @ViewById(R.id.tv_membership) TextView mMembership;
    @ViewById(R.id.tv_coins) TextView mCoins;
    @ViewById(R.id.inc_debug) LinearLayout llDebug;
    @ViewById(R.id.lbl_debug) FontTextView ftvDebug;
    @ViewById(R.id.tv_paywall) TextView tvPaywall;

    /**
     * Hosting activity, cast in onActivityCreated; restorePurchase calls it to ask for a
     * subscription check.
     */
    private InterfaceMain mCallback;

    /**
     * True while server values, already stored in prefs, are copied into the checkboxes, so
     * onCheckedChanged does not write them again.
     */
    private boolean mSuppressChecks;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // A host that does not implement InterfaceMain fails here with a RuntimeException, so
            // a wrong host shows up as soon as the activity is created rather than on the first
            // restore click.
            mCallback = (InterfaceMain) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException("Hosting activity must implement InterfaceMain");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits bus delivery of the settings reply
        // to the time the fragment is in the foreground.
        BusProvider.get().register(this);

        // The policy dialog is shown in its editable form only when the store asks for the updated
        // policy and the global flag says it has not been shown yet.
        if (Datastore.getInstance().isShowUpdatedPrivacy() && !mGlobalData.hasShownPrivacyPolicy().get()){
            showPrivacyPolicyDialog(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.get().unregister(this);

        // Sends the prefs on every pause, so toggles made on this screen reach the server even
        // though onCheckedChanged writes them only locally.
        updateViaApi();
    }

    public void showPrivacyPolicyDialog(Boolean readOnly) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        PrivacyPolicyDialog dialog = PrivacyPolicyDialog.newInstance(getActivity(),readOnly);
        dialog.show(fm, PrivacyPolicyDialog.class.getSimpleName());
    }


    private void updateViaApi() {
        // Argument order matters: new-message, score, events, changes and Facebook match flags
        // first, then latitude, longitude and location name from app data.
        mApi.updateSettings(mUserPrefs.emailNewMessage().get(),
                mUserPrefs.emailBangabilityScore().get(),
                mUserPrefs.emailBwfEvents().get(),
                mUserPrefs.emailBwfChanges().get(),
                mUserPrefs.facebookNotificationNewMatch().get(),
                mAppData.getLatitude().get(),
                mAppData.getLongitude().get(),
                mAppData.getLocationName().get());
    }

    @AfterInject
    void initRequests() {
        // Runs once after injection, before views exist; the answer comes back later through
        // onReceiveSettingsResponse.
        mApi.requestSettings();
    }

    @AfterViews
    void initViews() {
        // Checkboxes get their stored values before the listeners are attached below, so these
        // setChecked calls do not reach onCheckedChanged and write the same values back.
        mGetMatchCheckBox.setChecked(mUserPrefs.emailNewMessage().get());
        mBangabilityScoreCheckBox.setChecked(mUserPrefs.emailBangabilityScore().get());
        mBwfEventsCheckBox.setChecked(mUserPrefs.emailBwfEvents().get());
        mBwfChangesCheckBox.setChecked(mUserPrefs.emailBwfChanges().get());
        mFacebookNotificationNewMatch.setChecked(mUserPrefs.facebookNotificationNewMatch().get());

        mGetMatchCheckBox.setOnCheckedChangeListener(this);
        mBangabilityScoreCheckBox.setOnCheckedChangeListener(this);
        mBwfEventsCheckBox.setOnCheckedChangeListener(this);
        mBwfChangesCheckBox.setOnCheckedChangeListener(this);
        mFacebookNotificationNewMatch.setOnCheckedChangeListener(this);

        // Membership text is Premium or Free from the store's subscription flag; the coin count is
        // the API's saved balance.
        final int membershipString = Datastore.getInstance().getHasSubscription() ? R.string.premium : R.string.free;
        mMembership.setText(membershipString);

        final String coinString = String.valueOf(mApi.getSavedCoinBalance());
        mCoins.setText(coinString);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            // Version text is "v", the flavor's version name and the package versionCode in
            // brackets, so name 2.1 with code 45 gives "v 2.1 (45)"; flavors other than DOWN and
            // SWEET leave the text as laid out.
            if (Config.FLAVOR == ProductFlavor.DOWN) {
                mAppVersionName.setText(
                        "v " + getString(R.string.down_app_version_name)
                                + " (" + pInfo.versionCode + ")");
            } else if (Config.FLAVOR == ProductFlavor.SWEET) {
                mAppVersionName.setText(
                        "v " + getString(R.string.sweet_app_version_name)
                                + " (" + pInfo.versionCode + ")");
            }
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            // If package info cannot be read, the same text is shown without the versionCode, for
            // example "v 2.1".
            e.printStackTrace();

            if (Config.FLAVOR == ProductFlavor.DOWN) {
                mAppVersionName.setText(
                        "v " + getString(R.string.down_app_version_name));
            } else if (Config.FLAVOR == ProductFlavor.SWEET) {
                mAppVersionName.setText(
                        "v " + getString(R.string.sweet_app_version_name));
            }
        }


        configureDebugSection();
    }

    private void configureDebugSection() {
    }


    private void showPaywallPositionDialog(View view) {
        String[] items = new String[] {
                "none",
                "horizontal_full_screen",
                "old_start_text_no_cancel_below_text"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setItems(items, (dialog, item) -> {
            if (item == 0) {
                Datastore.getInstance().setPaywallPosition(null);
            } else {
                Datastore.getInstance().setPaywallPosition(items[item]);
            }

            tvPaywall.setText(items[item]);
        });

        builder.show();
    }

    @Click(R.id.btn_get_match)
    void toggleGetMatch() {
        // Each row button toggles its checkbox, which fires onCheckedChanged and so saves the new
        // value.
        mGetMatchCheckBox.toggle();
    }

    @Click(R.id.btn_bangability_score)
    void toggleBangabilityScore() {
        mBangabilityScoreCheckBox.toggle();
    }

    @Click(R.id.btn_bwf_events)
    void toggleBwfEvents() {
        mBwfEventsCheckBox.toggle();
    }

    @Click(R.id.btn_bwf_changes)
    void toggleBwfChanges() {
        mBwfChangesCheckBox.toggle();
    }

    @Click(R.id.btn_facebook_get_match)
    void toggleFacebookNotificationNewMatch() {
        mFacebookNotificationNewMatch.toggle();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (mSuppressChecks) {
            return;
        }

        // The switch on the view id maps each checkbox to its own pref; an id not listed is
        // ignored.
        switch (compoundButton.getId()) {
            case R.id.switch_get_match:
                mUserPrefs.edit().emailNewMessage().put(checked).apply();
                break;
            case R.id.switch_bangability_score:
                mUserPrefs.edit().emailBangabilityScore().put(checked).apply();
                break;
            case R.id.switch_bwf_changes:
                mUserPrefs.edit().emailBwfChanges().put(checked).apply();
                break;
            case R.id.switch_bwf_events:
                mUserPrefs.edit().emailBwfEvents().put(checked).apply();
                break;
            case R.id.switch_facebook_get_match:
                mUserPrefs.edit().facebookNotificationNewMatch().put(checked).apply();
                break;
        }
    }

    @Click(R.id.btn_restore_purchase)
    void restorePurchase() {
        Resources res = getActivity().getResources();

        Runnable okAction = () -> {
            mCallback.requestCheckSubscription();
        };

        // The argument order puts the restore text in the negative slot with okAction as
        // negativeCB and the cancel text in the positive slot with no callback, so only the
        // restore button triggers the subscription check.
        createAlertDialog(getActivity(), getActivity().getSupportFragmentManager(),
                res.getString(R.string.are_you_sure),
                res.getString(R.string.restore_purchase_text),
                res.getString(R.string.restore),
                res.getString(R.string.cancel_delete_account),
                okAction,
                null).show();

    }

    @Click(R.id.btn_spread_the_love)
    void spreadTheLove() {
        // Opens the system chooser for a plain-text share of the share message, then logs the
        // analytics event.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));

        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "settings_share_clicked");
    }

    @Click(R.id.btn_rate_this_app)
    void RateThisApp() {
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "settings_navigate_feedback");
        // The market: URI names this app's own package; when no app can handle it, the
        // ActivityNotFoundException is logged and nothing opens.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.btn_message_center)
    void showMessageCenter() {
        String userId = mApi.getUserId();
        // Requests created from the request list carry this subject and the tags android, mobile
        // and the current user id.
        UiConfig requestConfig = RequestActivity.builder()
                .withRequestSubject("Android ticket")
                .withTags("android", "mobile", userId)
                .config();
        RequestListActivity.builder()
                .show(getContext(), requestConfig);

    }

    @Click(R.id.btn_feedback)
    void sendFeedback() {
        String url = null;

        // The FAQ address gets user id, name, platform and version name as query values; with base
        // F, id 7, name Ann and version 2.1 it becomes
        // F?fb_id=7&name=Ann&device_type=android&version=2.1. SWEET also appends
        // is_sweet_app_user=1, and any other flavor returns without opening a page.
        if (Config.FLAVOR == ProductFlavor.DOWN) {
            url = String.format("%s?fb_id=%s&name=%s&device_type=android&version=%s",
                    getString(R.string.url_faq),
                    mApi.getUserId(),
                    mApi.getUser().name,
                    getString(R.string.down_app_version_name));

        } else if (Config.FLAVOR == ProductFlavor.SWEET) {
            url = String.format("%s?fb_id=%s&name=%s&device_type=android&version=%s&is_sweet_app_user=1",
                    getString(R.string.url_faq),
                    mApi.getUserId(),
                    mApi.getUser().name,
                    getString(R.string.sweet_app_version_name));

        } else {
            return;
        }

        // The page address travels in the key_url extra, and the fade animations replace the
        // default activity transition.
        Intent myIntent = new Intent(getActivity(), ActivityWebView.class);
        myIntent.putExtra("key_url", url);
        getActivity().startActivity(myIntent);
        getActivity().overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out);
    }

    @Click(R.id.btn_terms_of_use)
    void showTermsOfUse() {
        Intent myIntent = new Intent(getActivity(), ActivityWebView.class);
        myIntent.putExtra("key_url", "http://app.example/terms");
        getActivity().startActivity(myIntent);
        getActivity().overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out);
    }

    @Click(R.id.btn_privacy_policy)
    void showPrivacyPolicy() {
        Intent myIntent = new Intent(getActivity(), ActivityWebView.class);
        myIntent.putExtra("key_url", this.getString(R.string.url_privacy_policy));
        getActivity().startActivity(myIntent);
        getActivity().overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out);
    }

    @Click(R.id.btn_manage_my_data)
    void showManageMyData() {
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "settings_navigate_manage_data");
        String url = "https://app.example/manage-my-data";

        Intent myIntent = new Intent(getActivity(), ActivityWebView.class);
        myIntent.putExtra("key_url", url);
        getActivity().startActivity(myIntent);
        getActivity().overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out);
    }

    @Click(R.id.btn_log_out)
    public void clickedLogout() {
        // logout() is handed to mApi.deleteAccount as its callback, together with the current
        // notification prefs. The API calls back on its background thread, hence the UI post.
        requestLogout(() -> UiThreadExecutor.runTask("", this::logout, 0L));
    }

    public void logout() {
        // Both prefs stores are cleared when present, then the two named preference files are
        // cleared as well.
        if (mUserPrefs != null) {
            mUserPrefs.clear();
        }

        if (mAppData != null) {
            mAppData.clear();
        }

        getActivity().getSharedPreferences("pref_name", Context.MODE_PRIVATE).edit().clear().apply();
        getActivity().getSharedPreferences("pref_crush_name", Context.MODE_PRIVATE).edit().clear().apply();

        // Remove the user's push notification tag
        String tag = "user_" + mApi.getUserId();
        // The tag name is built from the user id before mApi's cached data is cleared further
        // down.
        OneSignal.deleteTag(tag);

        if (mApi != null) {
            mApi.clearCachedData();
        }

        // Resets the store singleton, then clears the serialized friend and notification caches.
        Datastore.setInstance(null);

        FriendListSerializer.clearCache(getActivity());
        NotificationSerializer.clearCache(getActivity());

        // Signs out of both the Facebook login session and the Account Kit session.
        LoginManager.getInstance().logOut();
        AccountKit.logOut();

        // The host is kept in a local, finished, and the main activity is started in its place.
        Activity activity = getActivity();
        activity.finish();
        activity.startActivity(new Intent(activity, ActivityMain_.class));
    }

    @Subscribe
    @UiThread
    public void onReceiveSettingsResponse(User user) {
        // The server values are stored in prefs, which onPause sends back. The flag brackets the
        // setChecked calls so onCheckedChanged does not write each of them again.
        mUserPrefs.edit().emailNewMessage().put(user.emailAboutAction)
                .emailBangabilityScore().put(user.emailAboutBangabilityUpdate)
                .emailBwfEvents().put(user.emailAboutEvents)
                .emailBwfChanges().put(user.emailAboutProductUpdates)
                .facebookNotificationNewMatch().put(user.facebookNotificationMatch).apply();
        mSuppressChecks = true;
        mGetMatchCheckBox.setChecked(user.emailAboutAction);
        mBangabilityScoreCheckBox.setChecked(user.emailAboutBangabilityUpdate);
        mBwfEventsCheckBox.setChecked(user.emailAboutEvents);
        mBwfChangesCheckBox.setChecked(user.emailAboutProductUpdates);
        mFacebookNotificationNewMatch.setChecked(user.facebookNotificationMatch);
        mSuppressChecks = false;
    }

    @Click(R.id.btn_del_account)
    public void deleteAccount() {
        Resources res = getActivity().getResources();

        Runnable okAction = () -> {
            // Confirming runs the permanent delete call; its callback then runs logout on the UI
            // thread, as the logout button does.
            realDeleteViaApi(() -> UiThreadExecutor.runTask("", this::logout, 0L));
        };

        // Here the cancel text sits in the negative slot with no callback and the delete text in
        // the positive slot with okAction, so only the delete button acts.
        createAlertDialog(getActivity(), ((ActivityDailyPick)getActivity()).getSupportFragmentManager(),
                res.getString(R.string.are_you_sure),
                res.getString(R.string.delete_confirm_text),
                res.getString(R.string.cancel_delete_account),
                res.getString(R.string.btn_text_delete_account),
                null,
                okAction).show();
    }

    /**
     * Builds the dialog without showing it; a button is added only when its text is non-null, and
     * its callback, when given, runs before the dialog is dismissed.
     */
    public static AlertDialog createAlertDialog(Activity activity, FragmentManager fragmentManager, String title,
                                                String message, String negativeButtonText,
                                                String positiveButtonText, Runnable negativeCB,
                                                Runnable positiveCB) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);

        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText,
                    (dialogInterface, i) -> {
                        if (positiveCB != null) {
                            positiveCB.run();
                        }

                        dialogInterface.dismiss();
                    });
        }

        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText,
                    (dialogInterface, i) -> {
                        if (negativeCB != null) {
                            negativeCB.run();
                        }

                        dialogInterface.dismiss();
                    });
        }

        return builder.create();
    }

    /* API */
    private void requestLogout(Runnable runnable) {
        // Sends the current five notification prefs along with the callback that the API runs when
        // it is done.
        mApi.deleteAccount(mUserPrefs.emailNewMessage().get(),
                mUserPrefs.emailBangabilityScore().get(),
                mUserPrefs.emailBwfEvents().get(),
                mUserPrefs.emailBwfChanges().get(),
                mUserPrefs.facebookNotificationNewMatch().get(),
                    runnable);
    }

    private void realDeleteViaApi(Runnable runnable) {

        // The callback is handed to the API unchanged; deleteAccount wraps it so that logout runs
        // on the UI thread.
        mApi.realDeleteAccount(runnable);
    }
}
