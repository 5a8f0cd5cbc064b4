/*
 * Carries one game order through the Google pay flow. Gson fills the fields directly by name, and
 * most stay read-only afterwards. The order id, its status and the product type can be set later
 * as the flow learns them. The two goods objects hold the price, one for each kind of product.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

/**
 * A Google Play order of the game, read from its JSON with Gson (the field names below). The
 * product type is "inapp" or "subs"; the type value 1 (one-time) or 2 (subscription). The lilith
 * order id and status come from the SDK server; sign data, sign and the Google order id from the
 * Play purchase.
 */
public class GoogleOrder {
    private String productId;
    private String openId;
    private String lilithOrderId;
    private int lilithOrderStatus;
    private String productType;
    /**
     * Stays 0 when the JSON lacks it, because Gson leaves primitive fields at their defaults, so
     * it then matches neither 1 nor 2.
     */
    private int productTypeValue;
    /**
     * False when the JSON lacks it, for the same reason.
     */
    private boolean offerPersonalized;
    private String ext;
    private String description;
    private String title;
    private String notifyArea;
    private String signData;
    private String sign;
    private String googleOrderId;
    /**
     * Nested JSON objects. Either one stays null when the JSON lacks it, so callers must check
     * before reading a price.
     */
    private DisposableGoods disposableGoods;
    private SubPurchasedGoods subPurchaseGoods;

    public String getProductId() {
        return productId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getLilithOrderId() {
        return lilithOrderId;
    }

    public void setLilithOrderId(String lilithOrderId) {
        this.lilithOrderId = lilithOrderId;
    }

    public void setLilithOrderStatus(int lilithOrderStatus) {
        this.lilithOrderStatus = lilithOrderStatus;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getProductTypeValue() {
        return productTypeValue;
    }

    public boolean isOfferPersonalized() {
        return offerPersonalized;
    }

    public String getExt() {
        return ext;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getNotifyArea() {
        return notifyArea;
    }

    public String getSignData() {
        return signData;
    }

    public String getSign() {
        return sign;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public DisposableGoods getDisposableGoods() {
        return disposableGoods;
    }

    public SubPurchasedGoods getSubPurchaseGoods() {
        return subPurchaseGoods;
    }
}
