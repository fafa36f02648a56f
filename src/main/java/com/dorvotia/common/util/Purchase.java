package com.dorvotia.common.util;

/**
 * A store purchase: the product bought, the store's order id and the purchase token the server
 * checks with the store.
 */
public class Purchase {

    private final String mSku;
    private final String mOrderId;
    private final String mToken;

    public Purchase(String sku, String orderId, String token) {
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }
}
