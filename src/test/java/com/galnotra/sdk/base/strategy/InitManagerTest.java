/*
 * Drives InitManager.INSTANCE.initParkWayConfigInfo with an environment id and checks two
 * outcomes. One is the init-success broadcasts that SdkTestSupport.Broadcasts collects. The other
 * is the failure code that the park-init callback stores in failCode. Each test installs its own
 * LilithSDK as the static instance through init. Because config is the shared runtime
 * ConfigParams, values written by one test stay visible to InitManager and to later tests. That is
 * why tearDown restores the saved instance and the report log levels. When the flow shows the
 * agreement screen, agreement() builds ProtocolV2Activity from the intent the flow started, so the
 * test can click its buttons.
 */
package com.galnotra.sdk.base.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkTestSupport;
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.ConfigParams;
import com.galnotra.sdk.common.constant.ConfigConstants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.useragreement.internal.ProtocolUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class InitManagerTest {
    /**
     * Captured when the test object is constructed, before any test replaces the static instance,
     * so tearDown can put the original back.
     */
    private final LilithSDK saved = LilithSDK.instance;
    private final ConfigParams config = SDKRuntime.getInstance().getConfigParmsInfo();
    private SdkTestSupport.Broadcasts broadcasts;
    /**
     * Stays null until the park-init callback fires, so tests wait on it becoming non-null.
     */
    private String failCode;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        broadcasts = new SdkTestSupport.Broadcasts();
    }

    @After
    public void tearDown() {
        LilithSDK.instance = saved;
        // The without-UI test leaves the SLS level at DEBUG, as its assertion shows; both levels
        // are reset here so later tests start from INFO.
        config.put(ConfigConstants.KEY_INFO_SDK_REPORT_LOG_LEVEL, Log.INFO);
        LLog.setSLSLogLevel(Log.INFO);
    }

    private void init(LilithSDK sdk, String envId) {
        // The instance is swapped and the callback registered before the init call, because
        // failures arrive asynchronously and would otherwise be missed.
        LilithSDK.instance = sdk;
        sdk.setParkInitCallback(code -> failCode = code);
        // In these tests the number after the dash in envId matches the version later asserted,
        // e.g. "test-5" gives EULA version 5 and "prod-2" gives agreement version 2.
        InitManager.INSTANCE.initParkWayConfigInfo(null, envId);
    }

    private ProtocolV2Activity agreement() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peekNextStartedActivity does not consume the start record, so getNextStartedActivity on
        // the next line still returns that intent.
        SdkTestSupport.await(() -> app.peekNextStartedActivity() != null);
        // setup() runs the activity through its lifecycle so its views exist and can be clicked.
        return Robolectric.buildActivity(ProtocolV2Activity.class, app.getNextStartedActivity()).setup().get();
    }

    @Test
    public void withoutUiTheConfigIsTakenAndInitSucceedsAtOnce() throws Exception {
        init(new LilithSDK() {
            @Override
            public boolean isWithoutUIVersion() {
                return true;
            }
        }, "test-5");
        broadcasts.await(InitStepsKt.BROADCAST_TYPE_INIT_SUCCESS);
        assertEquals(5, config.integer(SDKRuntime.KEY_EULA_VERSION, -1));
        assertEquals(Log.DEBUG, config.getSlsLogLevel());
        // Without UI no agreement screen may be started, and the success broadcast arrives without
        // any user action.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(failCode);
    }

    @Test
    public void theAgreementDecidesTheInit() throws Exception {
        init(new LilithSDK(), "prod-2");
        agreement().findViewById(R.id.btn_abroad_protocol_g2_confirm).performClick();
        Intent success = broadcasts.await(InitStepsKt.BROADCAST_TYPE_INIT_SUCCESS);
        assertEquals(true, success.getBooleanExtra("success", false));
        assertEquals(2, ProtocolUtil.getVersion());

        // a newer agreement is shown again; declining it fails the init
        broadcasts.received.clear();
        init(new LilithSDK(), "prod-3");
        ProtocolV2Activity activity = agreement();
        // Back is sent before the decline click; the expected end state is failCode "-20", the
        // stored version still 2, and no success broadcast in this phase.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.findViewById(R.id.btn_protocol_confirm_noagree).performClick();
        SdkTestSupport.await(() -> failCode != null);
        assertEquals("-20", failCode);
        assertEquals(2, ProtocolUtil.getVersion());
        assertEquals(0, broadcasts.types().stream().filter(t -> t == InitStepsKt.BROADCAST_TYPE_INIT_SUCCESS).count());
    }

    @Test
    public void aFailedFetchFailsTheInitWithItsCode() throws Exception {
        // An empty environment id makes the init fail with code "10001".
        init(new LilithSDK(), "");
        SdkTestSupport.await(() -> failCode != null);
        assertEquals("10001", failCode);

        failCode = null;
        // The parkway URL is pointed at port 1 so the fetch itself fails, which the init reports
        // as "-1".
        config.put("lilith_sdk_parkway_url", "http://127.0.0.1:1/parkway/config");
        try {
            init(new LilithSDK(), "prod-1");
            SdkTestSupport.await(() -> failCode != null);
            assertEquals("-1", failCode);
        } finally {
            // Restored in finally so later tests fetch the config from the usual server even if
            // the assertion fails.
            config.put("lilith_sdk_parkway_url", "http://127.0.0.1:18787/parkway/config");
        }
    }
}
