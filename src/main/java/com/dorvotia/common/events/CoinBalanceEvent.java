package com.dorvotia.common.events;

/**
 * Signals the coin balance the server reported.
 */
public class CoinBalanceEvent {
    public int balance;

    public CoinBalanceEvent(int iBalance) {
        balance = iBalance;
    }
}
