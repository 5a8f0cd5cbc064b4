/*
 * Collects both kinds of purchases Play still holds into one list by chaining two asynchronous
 * queries. The subscription query is sent only from inside the one-time query's callback, so the
 * listener is called once, after both have answered.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the purchases Play still holds (one-time products not consumed, active subscriptions),
 * first "inapp", then "subs", and reports them together.
 */
public class QueryUnHandledPurchaseTask extends BaseTask {
    private final BaseBillingUpdateListener listener;

    public QueryUnHandledPurchaseTask(BillingClient billingClient, BaseBillingUpdateListener listener) {
        super(billingClient);
        this.listener = listener;
    }

    @Override
    public void run() {
        // Shared by both callbacks. The one-time purchases are added first, then the
        // subscriptions.
        final List<Purchase> unHandled = new ArrayList<>();
        billingClient.queryPurchasesAsync(params(BillingClient.ProductType.INAPP), (inAppResult, inApp) -> {
            unHandled.addAll(inApp);
            billingClient.queryPurchasesAsync(params(BillingClient.ProductType.SUBS), (subsResult, subs) -> {
                unHandled.addAll(subs);
                // A failed first query takes precedence: a one-time result that is not OK is
                // reported even when the subscription query succeeded. When it is OK, the
                // subscription result is reported, so a subscription error still shows.
                listener.onQueryUnHandledPurchasesResult(
                        inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK ? inAppResult : subsResult, unHandled);
            });
        });
    }

    private static QueryPurchasesParams params(String productType) {
        return QueryPurchasesParams.newBuilder().setProductType(productType).build();
    }
}
