package com.dorvotia.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.fragment.DialogFragmentSubscriptionOffer;
import com.dorvotia.common.fragment.DialogFragmentSubscriptionOfferTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.billing.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    @After
    public void endApp() {
        AppHarness.freshProcess();
    }


    /**
     * Stores a user born 4/12/1990 with the given coins, signs them in and opens the main screen;
     * the cast relies on that start ending on ActivityDailyPick_.
     */
    static ActivityDailyPick_ open(String userId, int coins) {
        AppHarness.backend().addUser(userId, "Alex Doe", "male", "female", "4/12/1990");
        AppHarness.backend().setCoins(userId, coins);
        return (ActivityDailyPick_) AppHarness.openMain(userId, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void launchCheckAndRestorePurchaseFindNothingPaid() {
        ActivityDailyPick_ home = open("851", 0);
        // Half a second of main-looper time lets the launch checks finish before the supercharge
        // state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(Datastore.getInstance().getHasSupercharge());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_supercharge).getVisibility());

        home.findViewById(R.id.tv_menu_settings).performClick();
        AppHarness.waitFor(() -> home.findViewById(R.id.btn_settings) != null, 5000);
        home.findViewById(R.id.btn_settings).performClick();
        AppHarness.waitFor(() -> home.findViewById(R.id.btn_restore_purchase) != null, 5000);
        home.findViewById(R.id.btn_restore_purchase).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Declining the dialog must leave the backend with no subscription_until and the
        // membership label reading free.
        assertFalse(AppHarness.backend().user("851").has("subscription_until"));
        assertFalse(Datastore.getInstance().getHasSubscription());
        assertEquals(home.getString(R.string.free), DialogFragmentSubscriptionOfferTest.text(home.getWindow().getDecorView(), R.id.tv_membership));
    }

    @Test
    public void paidStoreGrantsCoinsAndSubscriptionThroughTheBackend() {
        BillingStandIn.paid = true;
        BillingStandIn.sales = purchase -> AppHarness.backend().addPurchase(purchase.getToken(), purchase.getSku());
        try {
            ActivityDailyPick_ home = open("852", 2);
            home.findViewById(R.id.tv_menu_store).performClick();
            AppHarness.waitFor(() -> home.findViewById(R.id.tv_get_50) != null, 5000);
            home.findViewById(R.id.tv_get_50).performClick();
            // The 2 stored coins plus the 50 bought give 52, checked first on the backend under
            // fb852, then in the app's saved balance.
            assertTrue(AppHarness.waitFor(() -> AppHarness.call("GET", "api/v3/users/fb852/coins").equals("{\"amount\":52}"), 5000));
            assertTrue(AppHarness.waitFor(() -> BwfApiV3Service_.getInstance_(home).getSavedCoinBalance() == 52, 5000));

            home.findViewById(R.id.ll_premium).performClick();
            DialogFragmentSubscriptionOfferTest.dialog(home, DialogFragmentSubscriptionOffer.class.getSimpleName())
                    .findViewById(R.id.tv_yes).performClick();
            assertTrue(AppHarness.waitFor(() -> Datastore.getInstance().getHasSubscription(), 5000));
            assertTrue(AppHarness.backend().user("852").has("subscription_until"));
        } finally {
            // BillingStandIn's fields are static, so they are reset to an unpaid store with a
            // no-op sale even if an assertion failed.
            BillingStandIn.paid = false;
            BillingStandIn.sales = purchase -> { };
        }
    }
}
