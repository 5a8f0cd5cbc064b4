/*
 * Turns a set of game orders into one product details query and forwards the answer. run builds
 * one product entry per order from the order's product id and the task's single product type, then
 * sends them all in one asynchronous query. The result goes to the listener together with from,
 * the order map and the purchases exactly as given, so the listener can match the details back to
 * the orders.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Queries the product details of the orders' products (all of one product type) and reports them
 * with from, the orders and the purchases.
 */
public class QuerySkuDetailTask extends BaseTask {
    /**
     * Applied to every product in the query, so mixed one-time and subscription orders need
     * separate tasks.
     */
    private final String skuType;
    private final int from;
    /**
     * Only the values' product ids are read. The keys are passed back to the listener untouched.
     */
    private final Map<String, GoogleOrder> productItemMap;
    private final List<Purchase> purchases;
    private final BaseBillingUpdateListener listener;

    public QuerySkuDetailTask(BillingClient billingClient, String skuType, int from, Map<String, GoogleOrder> productItemMap,
                              List<Purchase> purchases, BaseBillingUpdateListener listener) {
        super(billingClient);
        this.skuType = skuType;
        this.from = from;
        this.productItemMap = productItemMap;
        this.purchases = purchases;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (GoogleOrder order : productItemMap.values()) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(order.getProductId()).setProductType(skuType).build());
        }
        // The answer arrives later in the library's callback, after run has returned.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, productDetails) ->
                        listener.onQuerySkuDetailsResult(billingResult, productDetails, from, productItemMap, purchases));
    }
}
