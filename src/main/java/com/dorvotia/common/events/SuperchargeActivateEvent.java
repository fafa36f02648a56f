package com.dorvotia.common.events;

import com.dorvotia.common.util.Purchase;

/**
 * Signals that a supercharge purchase was activated, valid until the given time
 */
public class SuperchargeActivateEvent
{
    public Purchase purchase;
    public String validUntil;
    
    /**
     * validUntil stays a raw string. Nothing here parses or checks its format.
     */
    public SuperchargeActivateEvent(Purchase iPurchase, String iValidUntil)
    {
        purchase = iPurchase;
        validUntil = iValidUntil;
    }
}
