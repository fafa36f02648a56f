/*
 * Tests the subscription offers: the store plans dialog and the deep-link offers and promotion,
 * each expected to start a purchase that grants nothing when the store answers unpaid. setPaywall
 * stores a paywall configuration whose experiment id is built from the user id and the full-screen
 * flag. open waits until Datastore holds that id, so later steps see the intended paywall. Dialogs
 * are located by fragment tag once their views exist. After each test the process is reset, so
 * paywall and subscription state do not carry into the next one.
 */
package com.dorvotia.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.activities.ActivityMain_;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.fragment.promo.DialogFragmentPromotion;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentSubscriptionOfferTest {
    @After
    public void endApp() {
        // Resetting after each test keeps Datastore's paywall settings and the backend's users
        // from reaching the next one.
        AppHarness.freshProcess();
    }


    static void setPaywall(String userId, boolean fullScreen) {
        // The experiment id embeds the user and the flag, e.g. "exp-822-true", so open can tell
        // this configuration from one loaded earlier.
        AppHarness.backend().setPaywall(userId, JsonParser.parseString("{\"display_to\":{\"display_to_male\":true},"
                + "\"display_conditions\":{},\"experiment_id\":\"exp-" + userId + "-" + fullScreen + "\",\"display_content\":"
                + "{\"full_screen\":" + fullScreen + ",\"product_id\":\"1monthsub7daytrial\",\"top\":\"Meet more people\","
                + "\"yes_button\":\"Subscribe now\",\"no_button\":\"Not now\"}}").getAsJsonObject());
    }

    /** Starts the app and waits until the paywall settings are in. */
    static ActivityDailyPick_ open(String userId) {
        ActivityDailyPick_ home = (ActivityDailyPick_) AppHarness.openMain(userId, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // String.valueOf turns a missing id into the text "null", so the check fails instead of
        // throwing; the result of the wait is ignored.
        AppHarness.waitFor(() -> String.valueOf(Datastore.getInstance().getPaywallDisplaySettings().experimentId).startsWith("exp-" + userId), 5000);
        return home;
    }

    /** Opens the app's deep link while the app runs. */
    static ActivityDailyPick_ deepLink(String query) {
        // The launcher activity receives the view intent with the given query and is expected to
        // start the daily pick within 5 s.
        return (ActivityDailyPick_) AppHarness.awaitNext(AppHarness.launch(ActivityMain_.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("down://open?" + query))), 5000);
    }

    public static View dialog(ActivityDailyPick_ home, String tag) {
        FragmentManager fm = home.getSupportFragmentManager();
        // Both the fragment and its view must exist, since a fragment added without a view yet
        // would give a null view.
        assertTrue(tag, AppHarness.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null, 5000));
        return fm.findFragmentByTag(tag).getView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The store answered unpaid: the backend granted no subscription, and the app has none. */
    static void nothingGranted(String userId) {
        // 500 ms lets the purchase flow and any backend call finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(AppHarness.backend().user(userId).has("subscription_until"));
        assertFalse(Datastore.getInstance().getHasSubscription());
    }

    @Test
    public void plansShowStorePricesAndServerTextsAndAChoiceBuysNothingUnpaid() {
        setPaywall("821", true);
        ActivityDailyPick_ home = open("821");
        home.findViewById(R.id.tv_menu_store).performClick();
        AppHarness.waitFor(() -> home.findViewById(R.id.ll_premium) != null, 5000);
        home.findViewById(R.id.ll_premium).performClick();
        View plans = dialog(home, DialogFragmentSubscriptionOffer.class.getSimpleName());
        // The prices are expected from the store's product details, while the title and button
        // texts come from the paywall configuration.
        assertEquals("$4.99", text(plans, R.id.tv_weekly_price));
        assertEquals("$14.99", text(plans, R.id.tv_monthly_no_trial_price));
        assertEquals("Meet more people", text(plans, R.id.tv_title));
        assertEquals("Subscribe now", text(plans, R.id.tv_yes));
        assertTrue(AppHarness.screen().contains(home.getString(R.string.upsell_desc_01_title)));
        plans.findViewById(R.id.fl_weekly).performClick();
        // Selecting the weekly plan deselects the monthly one.
        assertTrue(plans.findViewById(R.id.fl_weekly).isSelected());
        assertFalse(plans.findViewById(R.id.fl_monthly).isSelected());
        plans.findViewById(R.id.tv_yes).performClick();
        nothingGranted("821");
    }

    @Test
    public void deepLinkOffersAndPromotionStartAPurchaseThatUnpaidGrantsNothing() {
        setPaywall("822", false);
        open("822");
        ActivityDailyPick_ home = deepLink("t=sub");
        // A paywall without full screen makes the subscription link show the offer tagged with the
        // trial tag, with its trial text visible.
        View offer = dialog(home, OfferDialogFragment.TAG_WITH_TRIAL);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.tv_text_trial).getVisibility());
        offer.findViewById(R.id.tv_trial).performClick();
        nothingGranted("822");

        setPaywall("822", true);
        open("822");
        home = deepLink("t=sub");
        // With full_screen true, the same link shows a different offer fragment, found by its
        // class name.
        dialog(home, OfferDialogFragment0917.class.getSimpleName()).findViewById(R.id.tv_trial).performClick();
        nothingGranted("822");

        home = deepLink("d=50&p=3");
        View promotion = dialog(home, DialogFragmentPromotion.class.getSimpleName());
        // The d=50 parameter appears as the off_50 discount text.
        assertEquals(home.getString(R.string.off_50), text(promotion, R.id.tv_discount));
        promotion.findViewById(R.id.tv_purchase).performClick();
        nothingGranted("822");
    }
}
