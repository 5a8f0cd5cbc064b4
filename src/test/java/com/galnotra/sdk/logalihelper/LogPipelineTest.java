/*
 * Drives the log pipeline end to end: LLog calls are handed to the SLS task dispatcher and written
 * to a file per project and logstore under the app's files directory. setUp clears the parameter
 * center's singleton and its four static clients before the shared SDK setup, so each test builds
 * a fresh center. drain queues a marker task so that earlier log work is done, and awaitRefresh
 * polls the center's requesting flag. The throttle test calls the center's callback listener with
 * result codes and reads the refresh timestamp to see whether a refresh started.
 */
package com.galnotra.sdk.logalihelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galnotra.sdk.SdkTestSupport;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogPipelineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AliLogerLocalParmsCenter center;

    @Before
    public void setUp() throws Exception {
        AliLogerLocalParmsCenter.sInstance = null;
        AliLogerLocalParmsCenter.logSDKClient = null;
        AliLogerLocalParmsCenter.logCPLogClient = null;
        AliLogerLocalParmsCenter.logSDKErrorClient = null;
        AliLogerLocalParmsCenter.logGameLogClient = null;
        center = AliLogerLocalParmsCenter.getInstance();
        SdkTestSupport.setUp();
    }

    @Test
    public void llogUploadReachesProducerFile() throws Exception {
        // Credentials and a local endpoint are given up front, so this upload needs no token
        // refresh. The project and logstore set here decide the file that stored reads.
        center.initInteriorDycClient(app, "game", new SLSCallbackInfo(new JSONObject()
                .put("accessKeyId", "id").put("accessKeySecret", "secret").put("securityToken", "token")
                .put("expedite_endpoint", "127.0.0.1").put("project", "p").put("logstore", "client-sdk")));
        LLog.reportTraceLog("Pipe", "hello sls");
        drain();
        String stored = stored("p", "client-sdk");
        assertTrue(stored, stored.contains("\"msg\":\"hello sls\"") && stored.contains("\"log_tag\":\"Pipe\""));
        // the app's values, as LilithSDK.init handed them on
        assertTrue(stored, stored.contains("\"app_id\":\"test-app\"") && stored.contains("\"game_id\":\"test-app\"")
                && stored.contains("\"sdk_version\":\"1.0.0\""));
        assertEquals("test-env", ParametersHelper.getInstance().getEnvId());
        assertEquals(app.getPackageName(), ParametersHelper.getInstance().getPackageName());
    }

    @Test
    public void failedSendFetchesTokenAndRefreshConfigTokenAppliesIt() throws Exception {
        // the token request carries the current user, which the server checks
        User user = SdkTestSupport.login("device-sls");
        // started as InitManager does: no credentials yet, so the first send fails and is cached
        LLog.setDebug(app, false);
        LLog.re("Pipe", "before token");
        drain();
        // The failed send starts the token request, and waiting for it puts the new credentials in
        // place before the second message is logged.
        awaitRefresh();
        assertTrue(center.isRefreshTokenSucceed());
        assertEquals(String.valueOf(user.getAppUid()), center.getAppUid());
        SLSCallbackInfo info = center.mSlsCallbackInfo;
        assertFalse(info.getSecurityToken().isEmpty());
        LLog.re("Pipe", "after token");
        drain();
        // Both messages end up in the error logstore named by the refreshed info, so the cached
        // first line was sent again once the token arrived.
        String stored = stored(info.getProject(), info.getSdk_error_logstore());
        assertTrue(stored, stored.contains("before token") && stored.contains("after token"));
    }

    @Test
    public void tokenRefreshThrottle() throws Exception {
        // Code 0 starts no refresh and leaves the timestamp at 0. Code 6 from this fresh state
        // does start one.
        center.callbackListener.onCall(0, "", "", 0, 0);
        assertEquals(0, center.mLastRefreshTime);
        assertRefresh(6, true);
        assertTrue(center.isRefreshTokenSucceed());
        // 60 s after a successful refresh
        center.mLastRefreshTime = System.currentTimeMillis() - 30_000;
        // 30 s after a success is inside the 60 s window, so code 11 is turned down; at 61 s code
        // 6 refreshes again.
        assertRefresh(11, false);
        center.mLastRefreshTime = System.currentTimeMillis() - 61_000;
        assertRefresh(6, true);
        // 5 s otherwise
        center.setRefreshTokenSucceed(false);
        center.mLastRefreshTime = System.currentTimeMillis() - 3_000;
        // With success cleared the window drops to 5 s: 3 s is turned down, 6 s is allowed.
        assertRefresh(6, false);
        center.mLastRefreshTime = System.currentTimeMillis() - 6_000;
        assertRefresh(6, true);
        // one at a time
        center.setRefreshTokenRequesting(true);
        center.mLastRefreshTime = 0;
        // A timestamp of 0 would pass any window, so only the in-flight flag can block this one.
        assertRefresh(6, false);
    }

    // a refresh fetches fresh credentials from the server
    private void assertRefresh(int result, boolean expected) throws Exception {
        // A started refresh shows as a changed token once it completes; a refused one shows as an
        // unchanged timestamp.
        String before = token();
        long lastRefreshTime = center.mLastRefreshTime;
        center.callbackListener.onCall(result, "", "", 0, 0);
        if (expected) {
            awaitRefresh();
            assertNotEquals(before, token());
        } else {
            assertEquals(lastRefreshTime, center.mLastRefreshTime);
        }
    }

    private String token() {
        return center.mSlsCallbackInfo == null ? null : center.mSlsCallbackInfo.getSecurityToken();
    }

    private void awaitRefresh() throws InterruptedException {
        // Gives up after 5 s, so a stuck request fails the assertion instead of hanging the test.
        long deadline = System.currentTimeMillis() + 5000;
        while (center.isRefreshTokenRequesting() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(center.isRefreshTokenRequesting());
    }

    private static void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        SlsTaskDispatcher.INSTANCE.execute(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    private String stored(String project, String logstore) throws Exception {
        File file = new File(app.getFilesDir(), "aliyun-sls/" + project + "/" + logstore + ".log");
        // A missing file reads as empty text, so the contains checks fail and print that empty
        // text as their message.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }
}
