/*
 * Holds a subscription product's price amount, which setPrice overwrites with the server's micros.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

/**
 * The price of a subscription (type 2) product, in micros.
 */
public class SubPurchasedGoods {
    private long priceAmountMicros;

    public void setPrice(long microPrice) {
        this.priceAmountMicros = microPrice;
    }
}
