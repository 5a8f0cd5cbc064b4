/*
 * Tests BillingManager against a mocked BillingClient, and tests GoogleRequestUtils against the
 * server reached through HttpsEngine. BillingManager keeps its client in a static field,
 * mBillingClient, which the tests read and write by reflection. setUp clears it so each test
 * starts unconnected, and tests set it to the ready mock so queries and launches go straight to
 * the mock. Every listener callback appends one line to calls, so the tests assert the exact order
 * and content of reports. The request tests post commands 325 to 328 and pass the replies to
 * updateGoogleOrders. They then check the statuses and order ids written back to GoogleOrder.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

import android.app.Activity;

import com.android.billingclient.api.*;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.galnotra.sdk.SdkTestSupport;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.BillingManager;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.BaseTask;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GoogleRequestUtils;
import com.galnotra.sdk.base.strategy.pay.google.vo.PurchaseVo;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    private static final Gson GSON = new Gson();
    /**
     * A thread-safe list, because callbacks may arrive on other threads while the test thread
     * polls its size.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final BaseBillingUpdateListener listener = new BaseBillingUpdateListener() {
        public void onPurchasesUpdated(BillingResult r, List<Purchase> list, GoogleOrder order) {
            calls.add("updated " + list.size() + " " + order.getProductId());
        }

        public void onPurchasesCancel(List<Purchase> list) {
            calls.add("cancel");
        }

        public void onPurchasesFailure(BillingResult r, List<Purchase> list, GoogleOrder order) {
            // The order is printed as it is, so a failure without an order shows up as "null".
            calls.add("failure " + r.getResponseCode() + " " + order);
        }

        public void onQuerySkuDetailsResult(BillingResult r, List<ProductDetails> details, int from,
                Map<String, GoogleOrder> orders, List<Purchase> list) {
            calls.add("details " + details.get(0).getProductId() + " " + from + " " + orders.size() + " " + list);
        }

        public void onQueryUnHandledPurchasesResult(BillingResult r, List<Purchase> list) {
            calls.add("unhandled " + r.getResponseCode() + " " + list.size());
        }
    };
    /**
     * Stubbed in setUp to report ready and to accept every launchBillingFlow call with OK.
     */
    private final BillingClient ready = mock(BillingClient.class);
    private BillingManager manager;
    private Activity activity;
    private Purchase purchase;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        ShadowLog.clear();
        // Setting the field with a null target works only for a static field; it removes any
        // client left by an earlier test.
        client().set(null, null);
        manager = new BillingManager(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built from a lenient JSON string with orderId GPA.1 and productId gems, plus the
        // signature s2.
        purchase = new Purchase("{orderId:'GPA.1',productId:'gems'}", "s2");
        when(ready.isReady()).thenReturn(true);
        when(ready.launchBillingFlow(any(), any())).thenReturn(result(OK));
    }

    private static Field client() throws Exception {
        Field f = BillingManager.class.getDeclaredField("mBillingClient");
        f.setAccessible(true);
        return f;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static GoogleOrder order(String json) {
        return GSON.fromJson(json, GoogleOrder.class);
    }

    /**
     * Reads lilithOrderStatus from the order's Gson serialization.
     */
    private static int status(GoogleOrder order) {
        return GSON.toJsonTree(order).getAsJsonObject().get("lilithOrderStatus").getAsInt();
    }

    private static ProductDetails details(String id, String offers) throws Exception {
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        // With offers null the product is a one-time inapp item; otherwise it is a subs product
        // whose subscriptionOfferDetails holds the given offers.
        return c.newInstance("{productId:'" + id + "',name:'',title:'',description:'',type:'"
                + (offers == null ? "inapp'}" : "subs',subscriptionOfferDetails:[" + offers + "]}"));
    }

    private static String offer(String token, String... prices) {
        // Each price becomes one pricing phase, e.g. offer("intro", "990000", "9990000") gives two
        // phases.
        return "{offerIdToken:'" + token + "',basePlanId:'m',offerTags:[],pricingPhases:[{priceAmountMicros:"
                + String.join("},{priceAmountMicros:", prices) + "}]}";
    }

    private BillingFlowParams launch(String order, ProductDetails details) {
        // Clears earlier calls so that verify on the next lines sees only this launch and captures
        // its parameters.
        clearInvocations(ready);
        manager.startPayBill(activity, order(order), List.of(details), listener);
        ArgumentCaptor<BillingFlowParams> params = ArgumentCaptor.forClass(BillingFlowParams.class);
        verify(ready).launchBillingFlow(any(), params.capture());
        return params.getValue();
    }

    private static List<PurchaseVo.PurchaseOrder> post(int cmd, Map<String, String> params) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable; a null entry
        // means the server has not answered yet.
        String[] reply = new String[1];
        HttpsEngine.getInstance().post(cmd, params, false, (ok, code, data, raw) -> reply[0] = String.valueOf(raw));
        SdkTestSupport.await(() -> reply[0] != null);
        JSONObject raw = new JSONObject(reply[0]);
        // Any reply whose code is not 0 fails the test and prints the reply; otherwise data is
        // parsed into the purchase orders.
        assertEquals(raw.toString(), 0, raw.getInt("code"));
        return GSON.fromJson(raw.getJSONObject("data").toString(), PurchaseVo.class).getOrders();
    }

    @Test
    public void withoutPlayTheConnectionFailsNoTaskRunsAndPayingFails() throws Exception {
        boolean[] ran = {false};
        manager.startServiceConnection(new BaseTask(null) {
            public void run() {
                ran[0] = true;
            }
        });
        manager.querySkuDetailAsync("inapp", BillingManager.FROM_DO_PAY, Map.of("gems", order("{productId:'gems'}")),
                null, listener);
        manager.queryAllUnFinishedPurchases(listener);
        // The connect task, the details query and the unfinished-purchases query each try to
        // connect; all three attempts log under startServiceConnection, and the first message
        // names BILLING_UNAVAILABLE.
        SdkTestSupport.await(() -> ShadowLog.getLogsForTag("startServiceConnection").size() == 3);
        assertEquals("Google Play Connect Fail!!! >> " + BILLING_UNAVAILABLE,
                ShadowLog.getLogsForTag("startServiceConnection").get(0).msg);

        manager.startPayBill(activity, order("{productId:'gems',lilithOrderId:'L-1',productTypeValue:1}"),
                List.of(details("gems", null)), listener);
        SdkTestSupport.await(() -> !calls.isEmpty());
        assertFalse(ran[0]);
        // Paying while disconnected reports a single failure with SERVICE_DISCONNECTED and a null
        // order, and the queued task never runs.
        assertEquals(List.of("failure " + SERVICE_DISCONNECTED + " null"), calls);
    }

    @Test
    public void aConnectedClientRunsTheQueriesAndTheirAnswersAreReported() throws Exception {
        client().set(null, ready);
        ProductDetails gems = details("gems", null);
        // Records the first requested product's id and type, then answers synchronously with the
        // gems details.
        doAnswer(a -> {
            QueryProductDetailsParams.Product asked = (QueryProductDetailsParams.Product)
                    a.<QueryProductDetailsParams>getArgument(0).zza().get(0);
            calls.add("asked " + asked.zza() + " " + asked.zzb());
            a.<ProductDetailsResponseListener>getArgument(1).onProductDetailsResponse(result(OK), List.of(gems));
            return null;
        }).when(ready).queryProductDetailsAsync(any(), any());
        doAnswer(a -> {
            // Every purchase query returns the one purchase, whatever product type was asked for.
            a.<PurchasesResponseListener>getArgument(1).onQueryPurchasesResponse(result(OK), List.of(purchase));
            return null;
        }).when(ready).queryPurchasesAsync(any(QueryPurchasesParams.class), any());

        // The details report carries from as 3, one order, and the purchase list passed here,
        // which prints as [].
        manager.querySkuDetailAsync("inapp", BillingManager.FROM_AGAIN_ITEM, Map.of("k", order("{productId:'gems'}")),
                List.of(), listener);
        SdkTestSupport.await(() -> calls.size() == 2);
        // The unhandled report therefore carries 2 purchases with code 0.
        manager.queryAllUnFinishedPurchases(listener); // one purchase per product type
        SdkTestSupport.await(() -> calls.size() == 3);
        assertEquals(List.of("asked gems inapp", "details gems 3 1 []", "unhandled 0 2"), calls);
    }

    @Test
    public void payBillBuildsTheFlowForEachProductTypeAndReportsItsResults() throws Exception {
        client().set(null, ready);
        BillingFlowParams oneTime = launch("{productId:'gems',openId:'open-1',lilithOrderId:'L-1',productTypeValue:1}",
                details("gems", null));
        assertEquals("open-1", oneTime.zzc()); // obfuscated account id
        assertEquals("L-1", oneTime.zzd()); // obfuscated profile id

        // By line: OK with a purchase reports it for the current gems order, USER_CANCELED reports
        // cancel, ERROR reports failure 6, and OK with a null list reports failure 0; failures
        // carry no order.
        manager.onPurchasesUpdated(result(OK), List.of(purchase));
        manager.onPurchasesUpdated(result(USER_CANCELED), null);
        manager.onPurchasesUpdated(result(ERROR), List.of(purchase));
        manager.onPurchasesUpdated(result(OK), null);
        assertEquals(List.of("updated 1 gems", "cancel", "failure 6 null", "failure 0 null"), calls);

        // a subscription takes the offer with the lowest phase price
        BillingFlowParams subs = launch("{productId:'vip',lilithOrderId:'L-2',productTypeValue:2}",
                details("vip", offer("base", "4990000") + "," + offer("intro", "990000", "9990000") + ","
                        + offer("plain", "5990000")));
        assertEquals("L-2", subs.zzd());
        assertEquals("intro", ((ProductDetailsParams) subs.zzh().get(0)).zzb());

        // the wrapper product goes without the lilith order id; an empty product id launches nothing
        assertNull(launch("{productId:'com.lilithgame.wrapper.t2.rew',lilithOrderId:'L-3',productTypeValue:1}",
                details("w", null)).zzd());
        clearInvocations(ready);
        manager.startPayBill(activity, order("{productId:'',lilithOrderId:'L-4',productTypeValue:1}"),
                List.of(details("w", null)), listener);
        // With an empty product id startPayBill returns before launching the flow.
        verify(ready, never()).launchBillingFlow(any(), any());
    }

    @Test
    public void destroyEndsAReadyClientOnly() throws Exception {
        manager.initBillingClient();
        Object unconnected = client().get(null);
        // The client from initBillingClient is not ready here, so destroy leaves the field holding
        // the same object.
        manager.destroy();
        assertSame(unconnected, client().get(null));

        client().set(null, ready);
        manager.destroy();
        // A ready client has its connection ended and the field cleared.
        verify(ready).endConnection();
        assertNull(client().get(null));
    }

    @Test
    public void payRequestsReachTheStandInWhichAnswersUnpaidAndTheStatusesAreWrittenBack() throws Exception {
        GoogleOrder gems = order("{productId:'gems',productType:'inapp',productTypeValue:1,signData:'{}',sign:'s1',"
                + "lilithOrderStatus:9,disposableGoods:{priceCurrencyCode:'USD',priceAmountMicros:990000}}");
        // Command 325 creates the order on the server, which reports it as unpaid.
        PurchaseVo.PurchaseOrder created = post(325, GoogleRequestUtils.getGetLilithOrderIdCommonParams(gems)).get(0);
        assertEquals(0, created.getStoreStatus()); // unpaid
        String orderId = created.getOrderId();
        // Command 326 answers with the micro price, 990000, which matches the order's
        // priceAmountMicros.
        assertEquals(990000, post(326, GoogleRequestUtils.getGetLilithPurchaseTypeCommonParams(List.of(gems)))
                .get(0).getMicroPrice());

        gems.setLilithOrderId(orderId);
        // The confirm reply from command 328 sets the order's status, which was 9, to 0.
        GoogleRequestUtils.updateGoogleOrders(post(328, GoogleRequestUtils.getSendPurchaseConfirmParams(List.of(gems))),
                List.of(gems), 328);
        assertEquals(0, status(gems)); // unconfirmed

        Map<String, String> params = GoogleRequestUtils.getSendPayPurchaseParams(List.of(purchase),
                order("{productType:'inapp',lilithOrderId:'" + orderId + "'}"));
        // Each purchase in the data JSON array carries its original purchase JSON as sign_data.
        assertEquals(purchase.getOriginalJson(), new JSONArray(params.get("data")).getJSONObject(0).getString("sign_data"));
        GoogleOrder again = order("{productId:'gems',lilithOrderStatus:9}");
        // again has no order id or product type; the 327 reply fills both from the order created
        // above and sets the status to the reply's unpaid store status.
        GoogleRequestUtils.updateGoogleOrders(post(327, params), List.of(again), 327);
        assertEquals(0, status(again)); // unpaid
        assertEquals(orderId, again.getLilithOrderId());
        assertEquals("inapp", again.getProductType());
    }

    @Test
    public void aSubscriptionOrderHasNoPriceAndEachStatusRequestWritesItsOwnStatus() {
        Map<String, String> params = GoogleRequestUtils.getGetLilithOrderIdCommonParams(order("{productId:'vip',"
                + "productType:'subs',productTypeValue:2}"));
        // A subscription order is sent with an empty currency and no total_fee.
        assertEquals("", params.get("currency"));
        assertFalse(params.containsKey("total_fee"));

        // 327 writes the store status, 328 the confirm status, others -1; an empty order id is not written
        List<PurchaseVo.PurchaseOrder> reply = GSON.fromJson("{orders:[{product_id:'gems',store_status:1,"
                + "confirm_status:2}]}", PurchaseVo.class).getOrders();
        GoogleOrder gems = order("{productId:'gems',lilithOrderId:'L-1'}");
        // Each command writes its own status from the same reply: 327 gives store_status 1, 328
        // gives confirm_status 2, and 325 gives -1; the reply carries no order id, so L-1 stays.
        for (int cmd : new int[]{327, 328, 325}) {
            GoogleRequestUtils.updateGoogleOrders(reply, List.of(gems), cmd);
            calls.add(status(gems) + " " + gems.getLilithOrderId());
        }
        assertEquals(List.of("1 L-1", "2 L-1", "-1 L-1"), calls);
    }
}
