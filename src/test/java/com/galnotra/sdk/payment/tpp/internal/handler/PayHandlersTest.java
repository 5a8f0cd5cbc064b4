/*
 * Runs the payment handlers against the test server with a logged-in user and checks what they
 * send and receive. Handlers come from HandlerFactory. Results are watched with a Recorder bound
 * to the event id the handler reports (41, 608 or 315), and its data array holds that event's
 * arguments by position. await blocks until the event fires.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.SdkTestSupport;
import com.galnotra.sdk.SdkTestSupport.Recorder;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.payment.tpp.TppPaymentRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayHandlersTest {

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
    }

    @Test
    public void contractQuerySendsThePayType() throws Exception {
        User user = SdkTestSupport.login("device-contract");
        HashMap<String, String> params = new HashMap<>();
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());

        Recorder recorder = new Recorder(41);
        HandlerFactory.get(PayContractHandler.class).queryContractStatus(PayType.TYPE_ALI_SCAN, params);
        recorder.await();
        assertTrue(recorder.success);
        // data[2] holds the server's JSON reply, and its pay_type echoes what the request sent for
        // TYPE_ALI_SCAN.
        JSONObject response = (JSONObject) recorder.data[2];
        assertEquals("1001", response.getString("pay_type"));
    }

    @Test
    public void scanOrderIsCreatedJsonAndStaysUnpaid() throws Exception {
        SdkTestSupport.login("device-scan");
        // A one-slot array lets the anonymous listener pass its result out. onFail stores an empty
        // object so the wait still ends, and getString on it then throws, failing the test.
        final JSONObject[] created = new JSONObject[1];
        HandlerFactory.get(PayPreScanHandler.class).preCreateScan(
                new TppPaymentRequest(PayType.TYPE_WECHAT_SCAN, "Gems", "60 gems", 600, "CNY", "cn", "ctx"),
                null, new PayPreScanListener() {
                    @Override
                    public void onSuccess(Map<String, String> requestAttrs, JSONObject response) {
                        created[0] = response;
                    }

                    @Override
                    public void onFail(Map<String, String> requestAttrs, int errorCode) {
                        created[0] = new JSONObject();
                    }
                });
        SdkTestSupport.await(() -> created[0] != null);
        // The serial of the newly created order is the key for its status query below.
        String serial = created[0].getString("serial");
        assertEquals("600", created[0].getString("total_fee"));

        Recorder recorder = new Recorder(608);
        HandlerFactory.get(PayOrderStatusHandler.class).sendPayOrderStatus(serial, null);
        recorder.await();
        assertTrue(recorder.success);
        // 608 passes (request, extra, response, rawData); rawData is the whole reply
        JSONObject rawData = (JSONObject) recorder.data[3];
        JSONObject order = rawData.getJSONObject("data").getJSONArray("orders").getJSONObject(0);
        assertEquals(serial, order.getString("serial"));
        assertEquals("unpaid", order.getString("status"));
    }

    @Test
    public void preCheckSendsTheBackendPayTypeAndReportsLocalFailuresToObservers() throws Exception {
        SdkTestSupport.login("device-precheck");
        Recorder recorder = new Recorder(315);
        HandlerFactory.get(PayPreCheckHandler.class).preCheck(600, PayType.TYPE_ALI_SCAN, null);
        recorder.await();
        assertTrue(recorder.success);
        // For the same TYPE_ALI_SCAN, pre-check sends "3" while the contract query sent "1001".
        // data[0] is the request map, which carries the client-side name.
        assertEquals("3", ((JSONObject) recorder.data[2]).getString("pay_type"));
        assertEquals("ali_scan", ((Map<?, ?>) recorder.data[0]).get("client_type_pay"));

        // After the reset there is no current user, so preCheck fails without a server call. The
        // recorder is read at once, without await, and data[2] holds the error code -3.
        SdkTestSupport.setUp(); // no current user
        recorder = new Recorder(315);
        HandlerFactory.get(PayPreCheckHandler.class).preCheck(600, PayType.TYPE_ALI_SCAN, null);
        assertFalse(recorder.success);
        assertEquals(-3, recorder.data[2]);
    }
}
