package com.dorvotia.common.events;

import com.dorvotia.common.util.Purchase;

/**
 * Signals that an amount of coins was redeemed for a purchase
 */
public class CoinRedeemEvent
{
    /**
     * Fields are public and not final, so handlers can change them after construction.
     */
    public int amount;
    public Purchase purchase;
    
    public CoinRedeemEvent(int iAmount, Purchase iPurchase)
    {
        amount = iAmount;
        purchase = iPurchase;
    }
}
