/*
 * Wraps one static Play Billing client shared by all BillingManager instances, built once with the
 * building instance as its purchase listener. Query work comes as BaseTask objects.
 * executeServiceRequest runs them on the SDK short-task executor when the client is ready, and
 * otherwise connects first and runs the task after a successful setup. startPayBill stores the
 * order and listener, then builds the flow parameters and launches the flow on the UI thread. The
 * client later calls onPurchasesUpdated, which sends the outcome to that stored listener along
 * with the stored order.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.BaseTask;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.QuerySkuDetailTask;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.QueryUnHandledPurchaseTask;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    /**
     * Static, so all instances share one client and one connection; purchase updates go to the
     * instance that first built it.
     */
    private static BillingClient mBillingClient;
    private final Context context;
    private BaseBillingUpdateListener billingUpdatesListener;

    /**
     * Order from the latest startPayBill call, handed back with successful purchase updates
     * because onPurchasesUpdated receives only the result and the purchases.
     */
    private static GoogleOrder globalTempPurchasedOrder;

    /**
     * Values callers can pass as the from argument of querySkuDetailAsync, which forwards it to
     * QuerySkuDetailTask.
     */
    public static final int FROM_DO_PAY = 1;
    public static final int FROM_QUERY_ITEM = 2;
    public static final int FROM_AGAIN_ITEM = 3;

    public BillingManager(Context context) {
        this.context = context;
    }

    /**
     * A client that is already built, even by another instance, is reused.
     */
    public void initBillingClient() {
        if (null == mBillingClient) {
            mBillingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }
    }

    /**
     * On an OK setup the task gets the connected client and runs on the short-task executor; a
     * failed setup or a disconnect is only logged, and the task does not run.
     */
    public void startServiceConnection(final BaseTask baseTask) {
        initBillingClient();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LLog.d(TAG, "Google Play Connect Success!!!");
                    if (baseTask != null) {
                        // The task may have been built with a null or unready client, so the live
                        // client is set before it runs.
                        baseTask.setBillingClient(mBillingClient);
                        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(baseTask);
                    }
                } else {
                    LLog.re("startServiceConnection", "Google Play Connect Fail!!! >> " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LLog.re("startServiceConnection", "Google Play Disconnected!!! >> " );
            }
        });
    }

    public void querySkuDetailAsync(String skuType, int from, Map<String, GoogleOrder> productItemMap, List<Purchase> purchases, BaseBillingUpdateListener updatesListener) {
        // Receives the current static client, which startServiceConnection replaces through
        // setBillingClient when a connection has to be made first.
        executeServiceRequest(new QuerySkuDetailTask(mBillingClient, skuType, from, productItemMap, purchases,updatesListener));
    }

    public void startPayBill(final Activity activity, final GoogleOrder googleOrder, final List<ProductDetails> productDetails, BaseBillingUpdateListener updatesListener) {
        // Stored before the flow starts so this listener receives the onPurchasesUpdated call for
        // the purchase; a later call replaces it.
        billingUpdatesListener = updatesListener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                if (productDetails != null) {
                    for (ProductDetails productDetail : productDetails) {
                        // 设置支付方式：订阅 OR 消耗
                        if (googleOrder.getProductTypeValue() == 1) {
                            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetail)
                                    .build());
                        }
                        if (googleOrder.getProductTypeValue() == 2) {
                            // An empty token from GooglePayUtils leaves this subscription product
                            // out.
                            String leaseToken = GooglePayUtils.getLeastPricedOfferToken(productDetail.getSubscriptionOfferDetails());
                            LLog.d(TAG, "offer.leaseToken() >> " + leaseToken);
                            if (!TextUtils.isEmpty(leaseToken)){
                                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetail)
                                        .setOfferToken(leaseToken)
                                        .build());
                            }
                        }
                    }
                    if (googleOrder != null) {
                        BillingFlowParams billingFlowParams = null;
                        String productId = googleOrder.getProductId();
                        if (!TextUtils.isEmpty(productId)) {
                            if (productId.contentEquals("com.lilithgame.wrapper.t2.rew")) {
                                billingFlowParams = BillingFlowParams.newBuilder()
                                        .setObfuscatedAccountId(googleOrder.getOpenId())
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .setIsOfferPersonalized(googleOrder.isOfferPersonalized())
                                        .build();
                            } else {// 其他商品需要带上 lilith 订单号
                                if (!TextUtils.isEmpty(googleOrder.getLilithOrderId())) {
                                    billingFlowParams = BillingFlowParams.newBuilder()
                                            .setObfuscatedAccountId(googleOrder.getOpenId())
                                            .setObfuscatedProfileId(googleOrder.getLilithOrderId())
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .setIsOfferPersonalized(googleOrder.isOfferPersonalized())
                                            .build();
                                }
                            }
                        }
                        //全局保存当前支付的订单信息
                        globalTempPurchasedOrder = googleOrder;
                        if (billingFlowParams == null) return; // no product id, or no lilith order id: nothing to launch
                        // The returned result is only logged; the purchase outcome arrives through
                        // onPurchasesUpdated.
                        BillingResult responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                        LLog.reportTraceLog(TAG, "startPayBill 支付响应码::--->[responseCode:  " + responseCode.getResponseCode());
                    }
                }
            }
        });
    }

    public void queryAllUnFinishedPurchases(final BaseBillingUpdateListener baseBillingUpdateListener) {
        // Uses the same ready-or-connect path as the detail query.
        executeServiceRequest(new QueryUnHandledPurchaseTask(mBillingClient,baseBillingUpdateListener));
    }

    /**
     * OK with a non-null list passes the purchases and the stored order. USER_CANCELED goes to
     * onPurchasesCancel. Any other code, or OK with a null list, goes to onPurchasesFailure with
     * no order. Nothing is reported if no listener was stored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        LLog.d(TAG, "startPayBill finish 支付响应码 >>  " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            if (billingUpdatesListener != null) {
                billingUpdatesListener.onPurchasesUpdated(billingResult, list, globalTempPurchasedOrder);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (billingUpdatesListener != null) {
                billingUpdatesListener.onPurchasesCancel(list);
            }
        } else {
            if (billingUpdatesListener != null) {
                billingUpdatesListener.onPurchasesFailure(billingResult, list, null);
            }
        }
    }

    private void executeServiceRequest(final BaseTask runnable) {
        // A task sent while the client is not ready starts a new connection; if setup fails, the
        // task is dropped after logging.
        if (null == mBillingClient || !mBillingClient.isReady()) {
            LLog.re(TAG, "mBillingClient is null or not ready");
            startServiceConnection(runnable);
        } else {
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(runnable);
        }
    }

    /**
     * 断开并释放 BillingClient。当不再使用BillingManager对象调用此方法
     */
    public void destroy() {
        LLog.d(TAG, "Destroying the manager.");
        // The client is cleared only when ready; one that is not ready stays and is reused by
        // initBillingClient.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

}
