/*
 * Carries one order's values unchanged from the constructor to the getters. All fields are final,
 * so a built request does not change.
 */
package com.galnotra.sdk.payment.tpp;

import com.galnotra.sdk.common.constant.PayType;

/**
 * A third-party payment order: pay type, item name and description, amount in cents (exponent 2),
 * currency, notify area and the game's extra context.
 */
public class TppPaymentRequest {
    private final PayType type;
    private final String name;
    private final String desc;
    /**
     * For example, 999 stands for 9.99 in the given currency.
     */
    private final long value;
    private final String currency;
    private final String notifyArea;
    private final String ext;

    /**
     * No argument is checked here, so null and zero values are kept as given.
     */
    public TppPaymentRequest(PayType type, String name, String desc, long value, String currency,
                             String notifyArea, String ext) {
        this.type = type;
        this.name = name;
        this.desc = desc;
        this.value = value;
        this.currency = currency;
        this.notifyArea = notifyArea;
        this.ext = ext;
    }

    public PayType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public long getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    public String getNotifyArea() {
        return notifyArea;
    }

    public String getExt() {
        return ext;
    }
}
