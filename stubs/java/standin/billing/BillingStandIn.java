// Stand-in for the app store's billing service (no billing library is served or rebuilt): it sells
// nothing, so every purchase answers unpaid (null) and nothing is owned. Only test code sets paid;
// then a purchase answers with a Purchase and stays owned until consumed. It also gives the
// store's prices to BillingConstant.
package standin.billing;

import com.dorvotia.common.util.Purchase;
import com.dorvotia.flavor.billing.BillingConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public final class BillingStandIn {
    /** Set by test code only: the store then answers paid. */
    public static boolean paid;
    /** Set by test code only: told of each sale, as the store's records are that the backend checks. */
    public static Consumer<Purchase> sales = purchase -> { };

    private static final List<Purchase> sOwned = new ArrayList<>();
    private static final List<Purchase> sSubscriptions = new ArrayList<>();

    private BillingStandIn() {
    }

    public static void loadPrices() {
        BillingConstant.COIN_PRICE_10 = "$1.99";
        BillingConstant.COIN_PRICE_50 = "$7.99";
        BillingConstant.COIN_PRICE_100 = "$12.99";
        BillingConstant.COIN_PRICE_250 = "$24.99";
        BillingConstant.WEEKLY_SUB_PRICE = "$4.99";
        BillingConstant.MONTHLY_SUB_NO_TRIAL_PRICE = "$14.99";
        BillingConstant.MONTHLY_SUB_WITH_TRIAL_PRICE = "$14.99";
    }

    /**
     * Null when unpaid, or when a purchase of the product is still owned (not consumed).
     */
    public static synchronized Purchase buy(String sku, boolean subscription) {
        for (Purchase owned : sOwned) {
            if (owned.getSku().equals(sku)) {
                return null;
            }
        }
        if (!paid) {
            return null;
        }
        Purchase purchase = new Purchase(sku, "standin." + UUID.randomUUID(), UUID.randomUUID().toString());
        sOwned.add(purchase);
        sales.accept(purchase);
        if (subscription) {
            sSubscriptions.add(purchase);
        }
        return purchase;
    }

    public static synchronized void consume(Purchase purchase) {
        sOwned.remove(purchase);
    }

    public static synchronized List<Purchase> getSubscriptions() {
        return new ArrayList<>(sSubscriptions);
    }
}
