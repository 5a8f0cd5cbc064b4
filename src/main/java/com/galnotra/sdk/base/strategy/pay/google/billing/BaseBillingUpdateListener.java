/*
 * Defines the callbacks through which billing results reach the pay flow. It is a base class whose
 * methods are all empty, so a subclass overrides only the ones it needs. Purchase flow outcomes
 * arrive in three forms (updated, cancelled, failed), and each of the two query tasks reports
 * through its own method.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.List;
import java.util.Map;

/**
 * Results of BillingManager and its tasks; each method does nothing unless overridden.
 */
public abstract class BaseBillingUpdateListener {

    /** A purchase flow ended with OK: the purchases and the order launched last. */
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, GoogleOrder order) {
    }

    /**
     * Receives the purchases of a flow the user cancelled. Unlike the other outcomes, it gets no
     * billing result and no order.
     */
    public void onPurchasesCancel(List<Purchase> purchases) {
    }

    /**
     * Receives a failed purchase flow with its billing result, its purchases and the order
     * concerned.
     */
    public void onPurchasesFailure(BillingResult billingResult, List<Purchase> purchases, GoogleOrder order) {
    }

    /**
     * QuerySkuDetailTask's answer: the product details of the orders' products, with the query's
     * from (BillingManager.FROM_*), orders and purchases as given.
     */
    public void onQuerySkuDetailsResult(BillingResult billingResult, List<ProductDetails> productDetails, int from,
                                        Map<String, GoogleOrder> orders, List<Purchase> purchases) {
    }

    /**
     * QueryUnHandledPurchaseTask's answer: the unfinished one-time and subscription purchases; the
     * result is the first query's if it failed, else the second's.
     */
    public void onQueryUnHandledPurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
    }
}
