/*
 * Gives each billing request, run as a Runnable, the billing client it works with.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;

/**
 * A billing request that BillingManager runs once the client is connected.
 */
public abstract class BaseTask implements Runnable {
    protected BillingClient billingClient;

    protected BaseTask(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    /**
     * run uses whatever client was set last, so calling this before run points the task at another
     * client.
     */
    public void setBillingClient(BillingClient billingClient) {
        this.billingClient = billingClient;
    }
}
