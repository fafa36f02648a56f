/*
 * Single callback that starts a coin purchase for a given product identifier.
 */
package com.dorvotia.common.interfaces;

public interface InterfaceCoinStore {
    void initCoinPurchase(final String productIdentifier);
}
