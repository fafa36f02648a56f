/*
 * Describes a purchase as five public final fields, filled in by chaining Builder setters and then
 * calling build(), which copies the builder's values into a new event.
 */
package com.dorvotia.common.events;

/**
 * Occurs when user buys something
 */
public class BuyEvent
{
    public final String bwfId;
    public final String experimentId;
    public final boolean isSubscription;
    public final String sku;
    public final int purchaseSource;
    
    /**
     * Private, so events come only through the Builder; it gives each field an empty default, with
     * -1 for purchaseSource.
     */
    private BuyEvent()
    {
        bwfId = null;
        experimentId = null;
        isSubscription = false;
        sku = null;
        purchaseSource = -1;
    }
    
    public BuyEvent(final Builder iBuilder)
    {
        bwfId = iBuilder.id;
        experimentId = iBuilder.expId;
        sku = iBuilder.sku;
        isSubscription = iBuilder.isSub;
        purchaseSource = iBuilder.purchaseSource;
    }
    
    /**
     * Values meant for purchaseSource; nothing here checks that a given value is one of them.
     */
    public static final int PURCHASE_SOURCE_UPSELL = 0;
    public static final int PURCHASE_SOURCE_PAYWALL = 1;
    public static final int PURCHASE_SOURCE_PROMO = 2;
    
    public static class Builder
    {
        private String id;
        private String sku;
        private String expId;
        private boolean isSub;
        /**
         * Defaults to 0, which equals PURCHASE_SOURCE_UPSELL, if purchaseSource() is never called.
         */
        private int purchaseSource;
    
        public Builder id(String id){
            this.id = id;
            return this;
        }
    
        public Builder sku(String sku){
            this.sku = sku;
            return this;
        }
    
        public Builder expId(String expId){
            this.expId = expId;
            return this;
        }
    
        public Builder isSub(boolean isSub){
            this.isSub = isSub;
            return this;
        }
        
        public Builder purchaseSource(int purchaseSource)
        {
            this.purchaseSource = purchaseSource;
            return this;
        }
    
        /**
         * Each call makes a new event from the builder's current values, so one builder can
         * produce several events.
         */
        public BuyEvent build(){
            return new BuyEvent(this);
        }
    }
}
