package com.dorvotia.flavor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.fragment.DialogFragmentSubscriptionOfferTest;
import com.dorvotia.common.fragment.DialogFragmentViewerTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentStoreTest {
    @After
    public void endApp() {
        AppHarness.freshProcess();
    }


    static void coinsStay(String userId, int coins) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("{\"amount\":" + coins + "}", AppHarness.call("GET", "api/v3/users/fb" + userId + "/coins"));
    }

    @Test
    public void storeSuperchargeAndCoinPromoBuyNothingUnpaidAndTheBalanceShows() {
        AppHarness.backend().addUser("831", "Alex Doe", "male", "female", "4/12/1990");
        AppHarness.backend().setCoins("831", 7);
        ActivityDailyPick_ home = (ActivityDailyPick_) AppHarness.openMain("831",
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        home.findViewById(R.id.tv_menu_store).performClick();
        // The store's buttons are tapped only once its price text has drawn; waitFor allows 5 s
        // times the harness's slow-machine factor.
        assertTrue(AppHarness.waitFor(() -> AppHarness.screen().contains("$24.99"), 5000));
        home.findViewById(R.id.tv_get_10).performClick();
        coinsStay("831", 7);

        home.findViewById(R.id.iv_supercharge).performClick();
        View supercharge = DialogFragmentSubscriptionOfferTest.dialog(home, DialogFragmentSupercharge.class.getSimpleName());
        supercharge.findViewById(R.id.tv_buy).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("{\"purchases\":[]}", AppHarness.call("GET", "api/v3/users/fb831/purchases"));
        assertFalse(Datastore.getInstance().getHasSupercharge());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_supercharge).getVisibility());

        // Nothing in the app turns the promo on (remote config is not in the code): the test does.
        Datastore.getInstance().setShowPromo(true);
        // The dismissal hook is called directly, and with the promo flag set, the coin promo
        // dialog is what the next line looks up.
        home.onPaywallDismiss();
        View promo = DialogFragmentSubscriptionOfferTest.dialog(home, DialogFragmentCoinPromo.class.getSimpleName());
        promo.findViewById(R.id.tv_purchase).performClick();
        coinsStay("831", 7);

        home.findViewById(R.id.tv_menu_settings).performClick();
        AppHarness.waitFor(() -> home.findViewById(R.id.btn_settings) != null, 5000);
        home.findViewById(R.id.btn_settings).performClick();
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.tv_coins) != null, 5000));
        assertEquals("7", DialogFragmentSubscriptionOfferTest.text(home.getWindow().getDecorView(), R.id.tv_coins));
    }

    @Test
    public void coinStoreOpensShortOfCoinsAndBuysNothingUnpaid() {
        ActivityDailyPick_ home = DialogFragmentViewerTest.openVisitors("832", 0, 1);
        View viewer = DialogFragmentViewerTest.openViewer(home, 0);
        viewer.findViewById(R.id.fab_crush).performClick();
        View store = DialogFragmentSubscriptionOfferTest.dialog(home, DialogFragmentCoinStore.class.getSimpleName());
        assertEquals("$7.99", DialogFragmentSubscriptionOfferTest.text(store, R.id.tv_50_coin_price));
        store.findViewById(R.id.tv_get_50).performClick();
        coinsStay("832", 0);
        // With the balance still 0, the crush button is not marked selected either.
        assertFalse(viewer.findViewById(R.id.fab_crush).isSelected());
    }
}
