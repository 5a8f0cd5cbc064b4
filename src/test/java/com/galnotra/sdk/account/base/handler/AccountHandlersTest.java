/*
 * Tests account handlers end to end against the local SdkServer. Each test logs a device in, calls
 * a handler obtained from HandlerFactory, and waits on a Recorder for that handler's observer
 * notification. The bind test checks every place the bound account is stored: the User object, the
 * auto-login entry, shared preferences and the third_party table. The PGS test checks that each
 * renewed token reaches both the user and the auto-login entry, and the real-name test checks the
 * notification payload and the server's token check.
 */
package com.galnotra.sdk.account.base.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.galnotra.sdk.SdkTestSupport;
import com.galnotra.sdk.SdkTestSupport.Recorder;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountHandlersTest {

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
    }

    @Test
    public void firstEmailBindUpdatesUserDatabasePrefsAndAutoLoginUnderTheEmail() throws Exception {
        User user = SdkTestSupport.login("device-bind");
        Map<String, String> params = new HashMap<>();
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());
        params.put("type", "1");
        params.put("auth_type", "0");
        // player_id holds the email that mailCode asks the server to send a code to; the code read
        // from the outbox goes in code.
        params.put("player_id", "someone@mail.test");
        params.put("code", SdkTestSupport.mailCode("someone@mail.test"));
        Bundle extra = new Bundle();
        // The open id and access token in this bundle are what the third_party row is expected to
        // hold afterwards.
        extra.putString("third_party_open_id", "open-1");
        extra.putString("third_party_access_token", "access-1");

        // Created before accountBind so that the cmd 7 notification is not missed.
        Recorder recorder = new Recorder(7);
        HandlerFactory.get(BindHandler.class).accountBind(params, extra);
        recorder.await();

        assertTrue(recorder.success);
        // data[0] is the result code, 0 on success.
        assertEquals(0, recorder.data[0]);
        assertTrue(recorder.onMainThread);
        // The User instance that login made current is expected to be updated in place.
        assertEquals("someone@mail.test", user.userInfo.getBindEmail());
        assertTrue(user.userInfo.aboradHasBindAnyOne());
        // the auto-login entry saved on the first bind is named with the new email
        AutoLoginUser saved = AutoLoginUtil.INSTANCE.getAutoLoginUser(user.getAppUid());
        assertEquals("someone@mail.test", saved.getName());
        assertSame(LoginType.TYPE_LILITH_LOGIN, saved.getLoginType());
        Context context = SDKConfig.INSTANCE.getContext();
        // The default 0 is returned when the key is absent, so the check fails if nothing was
        // stored for a non-zero uid.
        assertEquals(user.getAppUid(), context.getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT,
                Context.MODE_PRIVATE).getLong("last_login_ID", 0));
        // Only the first row found for this uid is checked.
        try (Cursor c = AccountSQLiteHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT open_id, token FROM third_party WHERE app_uid = ?",
                new String[]{String.valueOf(user.getAppUid())})) {
            assertTrue(c.moveToFirst());
            assertEquals("open-1", c.getString(0));
            assertEquals("access-1", c.getString(1));
        }

        // the same email cannot be bound by another account
        User other = SdkTestSupport.login("device-bind-2");
        params.put("app_uid", String.valueOf(other.getAppUid()));
        params.put("app_token", other.getAppToken());
        recorder = new Recorder(7);
        // The params are unchanged apart from uid and token, including the code already used once,
        // and this time there is no extra bundle.
        HandlerFactory.get(BindHandler.class).accountBind(params, null);
        recorder.await();
        assertFalse(recorder.success);
        // The rejection comes with code 12006, and the second user stays unbound.
        assertEquals(12006, recorder.data[0]);
        assertFalse(other.userInfo.aboradHasBindAnyOne());
    }

    @Test
    public void playGamesLinkAndUnlinkRenewTheTokenEverywhere() throws Exception {
        User user = SdkTestSupport.login("device-pgs");
        // An auto-login entry holding the first token is stored beforehand, so the test can see
        // the handler rewrite it.
        AutoLoginUtil.INSTANCE.putAutoLoginUser(new AutoLoginUser(user.getAppUid(), user.getAppToken(),
                LoginType.TYPE_QUICK_LOGIN, "", 0));
        String firstToken = user.getAppToken();
        Map<String, String> params = new HashMap<>();
        params.put("player_id", "pgs-7");
        params.put("nickname", "Hero");

        // Linking reports under cmd 320, and unlinking below under 321.
        Recorder recorder = new Recorder(320);
        HandlerFactory.get(BindHandler.class).linkGPSMap(params, null);
        recorder.await();
        assertTrue(recorder.success);
        assertEquals("Hero", user.userInfo.getBindPGSName());
        // Linking is expected to issue a new token, and comparing with the stored entry shows the
        // token was written to auto-login too.
        assertNotEquals(firstToken, user.getAppToken());
        assertEquals(user.getAppToken(), AutoLoginUtil.INSTANCE.getAutoLoginUser(user.getAppUid()).getAppToken());

        String linkedToken = user.getAppToken();
        recorder = new Recorder(321);
        HandlerFactory.get(BindHandler.class).unLinkGPSMap();
        recorder.await();
        assertTrue(recorder.success);
        // Unlinking leaves the name as an empty string rather than null, and renews the token
        // again.
        assertEquals("", user.userInfo.getBindPGSName());
        assertNotEquals(linkedToken, user.getAppToken());
        assertEquals(user.getAppToken(), AutoLoginUtil.INSTANCE.getAutoLoginUser(user.getAppUid()).getAppToken());
    }

    @Test
    public void realNameReachesObserversAndTheServerChecksTheToken() throws Exception {
        User user = SdkTestSupport.login("device-dl");
        DLAccountHandler handler = HandlerFactory.get(DLAccountHandler.class);
        // HandlerFactory is expected to return the same instance for the same handler class.
        assertSame(handler, HandlerFactory.get(DLAccountHandler.class));

        Recorder recorder = new Recorder(316);
        handler.dlAccount("Some Name", "110101199001010000", String.valueOf(user.getAppUid()), user.getAppToken());
        recorder.await();
        assertTrue(recorder.success);
        assertTrue(recorder.onMainThread);
        assertEquals("316 relays (code, request, response)", 3, recorder.data.length);
        // data[1] is a map whose app_uid is the uid as a string.
        assertEquals(String.valueOf(user.getAppUid()), ((Map<?, ?>) recorder.data[1]).get("app_uid"));

        recorder = new Recorder(316);
        handler.dlAccount("Some Name", "110101199001010000", String.valueOf(user.getAppUid()), "stale-token");
        recorder.await();
        assertFalse(recorder.success);
        // The token "stale-token" yields 10002, the same code CoreTest expects when activating
        // with a stale token.
        assertEquals(10002, recorder.data[0]);
    }
}
