/*
 * Holds a one-time product's price, whose amount the server's price can overwrite.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

/**
 * The price of a one-time (type 1) product: currency and amount in micros (4.99 is 4990000).
 */
public class DisposableGoods {
    private String priceCurrencyCode;
    /**
     * Micros keep the price an exact whole number, for example 0.99 is 990000.
     */
    private long priceAmountMicros;

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * The server's price in micros replaces the amount.
     */
    public void setPrice(long microPrice) {
        this.priceAmountMicros = microPrice;
    }
}
