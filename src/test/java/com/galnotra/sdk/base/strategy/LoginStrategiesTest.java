/*
 * Exercises each login strategy that DependencyManager returns for a LoginType. The strategy's
 * pre-login listener is an Outcome, which records success, the failure code or the info map. The
 * strategy launches a screen from Host. Robolectric shadows capture that start, the test builds
 * the screen from the captured intent, and then drives it by clicking its views or by steering its
 * WebView. The screen's result is fed back to Host with receiveResult so the strategy's result
 * handling runs. Each sign-in type has a success test that checks player_id and pass. It also has
 * an error test that maps each outcome to a code, starting with a null activity.
 */
package com.galnotra.sdk.base.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.galnotra.sdk.SdkTestSupport;
import com.galnotra.sdk.account.login.mno.MnoLoginStrategy;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.steam.SteamBrowserActivity;
import com.galnotra.sdk.base.strategy.login.tiktok.TikTokAuthRedirectActivity;
import com.galnotra.sdk.base.strategy.login.twitter.AuthWebActivity;
import com.galnotra.sdk.common.constant.LoginType;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.linecorp.linesdk.auth.LineAuthActivity;
import com.tiktok.open.sdk.auth.TikTokAuthActivity;

import java.util.HashSet;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import operator.onekey.OperatorAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class LoginStrategiesTest {
    /** A host screen of the strategies: an SDK activity that hands its lifecycle on. */
    @NotifyLifeCycle
    public static class Host extends BaseActivity {
    }

    /** The pre-login outcome a strategy reports. */
    public static class Outcome implements BaseLoginStrategy.PreLoginListener {
        /**
         * Null until a callback fires, so waits use out.success != null; a boxed Boolean keeps
         * "not reported yet" apart from false.
         */
        public Boolean success;
        /**
         * Only written on failure; it stays 0 after a success.
         */
        public int code;
        public Map<String, String> info;

        @Override
        public void onSuccess(int loginType, Map<String, String> info, BaseLoginStrategy strategy) {
            success = true;
            // The info map is kept only on success; a failure leaves the previous map in place.
            this.info = info;
        }

        @Override
        public void onFail(int errCode, Map<String, String> info, BaseLoginStrategy strategy) {
            success = false;
            code = errCode;
        }
    }

    /** A host that cannot start the sign-in screen. */
    public static class NoScreenHost extends Host {
        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            // Makes the strategy's launch hit ActivityNotFoundException; the Line test expects
            // 10028003 in that case.
            throw new ActivityNotFoundException(intent.toString());
        }
    }

    private Host host;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private Outcome start(LoginType type, Activity activity) {
        Outcome out = new Outcome();
        // startLogin runs at once, so strategies that fail synchronously, such as with a null
        // activity, have already set code when this returns.
        DependencyManager.getInstance().getLoginStrategy(activity, type, out).startLogin();
        return out;
    }

    private IntentForResult started() throws InterruptedException {
        // The start can happen asynchronously, so the test polls; the get call then consumes the
        // request so the next started() sees a new one.
        SdkTestSupport.await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** One strategy signs in twice; the second attempt, after the first was closed, gets its result too. */
    private void secondAttemptGetsItsResult(LoginType type) throws InterruptedException {
        Outcome out = new Outcome();
        BaseLoginStrategy strategy = DependencyManager.getInstance().getLoginStrategy(host, type, out);
        for (int i = 0; i < 2; i++) {
            // Reset so each attempt's assertion checks a fresh report rather than the previous
            // attempt's false.
            out.success = null;
            strategy.startLogin();
            // A canceled result must produce a failure on both passes, showing that the strategy
            // still handles results after its first attempt has ended.
            shadowOf(host).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
            assertEquals(type + " attempt " + i, false, out.success);
        }
    }

    /** Hands the host the result a screen finished with. */
    private void returnFrom(Activity screen, IntentForResult request) {
        // Passes on the result code and data that the screen set with setResult.
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The i-th view of a screen's layout. */
    public static View child(Activity screen, int i) {
        // Goes from the content frame to the layout's root and then to its i-th child, so the
        // screen's root view must be a ViewGroup.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
    }

    /** Where a stand-in page sends the browser next. */
    private static String redirect(String url) throws Exception {
        // Redirects are not followed so the Location header can be read; it holds a path, which is
        // prefixed with the test server's origin.
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return "http://127.0.0.1:18787" + response.header("Location");
        }
    }

    /** The web view of a web screen goes to url. */
    private static void browse(Activity screen, String url) {
        WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Calls the client's shouldOverrideUrlLoading directly, the same hook the screen uses to
        // watch navigation; the return value is ignored.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void googleSignInGivesTheAccountIdAndIdToken() throws Exception {
        Outcome out = start(LoginType.TYPE_GOOGLE_LOGIN, host);
        IntentForResult signIn = started();
        // The test expects request code 20001 for the Google sign-in screen.
        assertEquals(20001, signIn.requestCode);
        // The account's id gid-7 and id token id-token-7 are the values later expected as
        // player_id and pass.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("gid-7", "id-token-7", null, null, null, null, null,
                0L, "gid-7", new HashSet<>());
        shadowOf(host).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account));
        assertTrue(out.success);
        // This uses a separate Outcome, so the first Outcome's info from the successful sign-in is
        // what the next assertions read.
        secondAttemptGetsItsResult(LoginType.TYPE_GOOGLE_LOGIN);
        assertEquals("gid-7", out.info.get("player_id"));
        assertEquals("id-token-7", out.info.get("pass"));
    }

    @Test
    public void googleErrors() throws Exception {
        // With a null activity the strategy fails at once with 10026000.
        assertEquals(10026000, start(LoginType.TYPE_GOOGLE_LOGIN, null).code);
        Outcome out = start(LoginType.TYPE_GOOGLE_LOGIN, host);
        // the user closed Google's sign-in
        shadowOf(host).receiveResult(started().intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals(12501, out.code);
    }

    @Test
    public void lineSignInThroughTheLineScreen() throws Exception {
        Outcome out = start(LoginType.TYPE_LINE_LOGIN, host);
        IntentForResult login = started();
        LineAuthActivity line = Robolectric.buildActivity(LineAuthActivity.class, login.intent).setup().get();
        ((EditText) child(line, 0)).setText("alice");
        child(line, 1).performClick();
        returnFrom(line, login);
        assertTrue(out.success);
        assertTrue(out.info.get("player_id").startsWith("U"));
        assertNotNull(out.info.get("pass"));
    }

    @Test
    public void lineErrors() throws Exception {
        assertEquals(10028004, start(LoginType.TYPE_LINE_LOGIN, null).code);
        // Each response_code maps to the code at the same index; CANCEL and
        // AUTHENTICATION_AGENT_ERROR both map to -20.
        String[] codes = {"SERVER_ERROR", "NETWORK_ERROR", "INTERNAL_ERROR", "CANCEL", "AUTHENTICATION_AGENT_ERROR"};
        int[] expected = {10028001, 10028002, 10028003, -20, -20};
        for (int i = 0; i < codes.length; i++) {
            Outcome out = start(LoginType.TYPE_LINE_LOGIN, host);
            // The results come back as RESULT_OK, so the strategy chooses the failure code from
            // the response_code extra.
            shadowOf(host).receiveResult(started().intent, Activity.RESULT_OK, new Intent().putExtra("response_code", codes[i]));
            assertEquals(codes[i], expected[i], out.code);
        }
        assertEquals(10028003, start(LoginType.TYPE_LINE_LOGIN, Robolectric.buildActivity(NoScreenHost.class).setup().get()).code);
        secondAttemptGetsItsResult(LoginType.TYPE_LINE_LOGIN);
    }

    @Test
    public void steamSignInReturnsThePlayerOfTheSteamPage() throws Exception {
        Outcome out = start(LoginType.TYPE_STEAM_LOGIN, host);
        IntentForResult page = started();
        // The test expects request code 10003 for the Steam page.
        assertEquals(10003, page.requestCode);
        SteamBrowserActivity browser = Robolectric.buildActivity(SteamBrowserActivity.class, page.intent).setup().get();
        // the page's form sends the account to (stand-in) Steam, which sends the browser on to the SDK server
        browse(browser, redirect(page.intent.getStringExtra("extra_url").replace("/login?", "/openid?") + "&account=al"));
        // The browser finishes itself once it reaches the callback; the test waits for that so its
        // result is set before returnFrom copies it.
        SdkTestSupport.await(browser::isFinishing);
        returnFrom(browser, page);
        assertTrue(out.success);
        assertTrue(out.info.get("player_id").startsWith("7656119"));
        assertNotNull(out.info.get("pass"));
    }

    @Test
    public void steamErrors() throws Exception {
        assertEquals(10026500, start(LoginType.TYPE_STEAM_LOGIN, null).code);
        // Traced by index: canceled with no data gives -20, an OK result without steam_response
        // gives 10026502, a JSON result with code 10001 passes that code through, and non-JSON
        // text gives 10026502.
        Intent[] results = {null, new Intent(), new Intent().putExtra("steam_response", "{\"result\":{\"code\":10001}}"),
                new Intent().putExtra("steam_response", "<html>")};
        int[] resultCodes = {Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_OK};
        int[] expected = {-20, 10026502, 10001, 10026502};
        for (int i = 0; i < results.length; i++) {
            Outcome out = start(LoginType.TYPE_STEAM_LOGIN, host);
            shadowOf(host).receiveResult(started().intent, resultCodes[i], results[i]);
            assertEquals(expected[i], out.code);
        }
        Outcome out = start(LoginType.TYPE_STEAM_LOGIN, host);
        // An OK result with no data intent fails with 10026500, the same code as a null activity.
        shadowOf(host).receiveResult(started().intent, Activity.RESULT_OK, null);
        assertEquals(10026500, out.code);
        secondAttemptGetsItsResult(LoginType.TYPE_STEAM_LOGIN);
    }

    @Test
    public void tiktokAuthorizationComesBackThroughTheRedirectUri() {
        Outcome out = start(LoginType.TYPE_TIKTOK_LOGIN, host);
        // TikTok's screen is started with a plain start rather than for a result, so it is read
        // from the started-activity queue.
        TikTokAuthActivity tiktok = Robolectric.buildActivity(TikTokAuthActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Child 0 approves, and the screen then starts the redirect activity with a URI that
        // carries the authorization code.
        child(tiktok, 0).performClick();
        Intent redirect = shadowOf(tiktok).getNextStartedActivity();
        // Creating the redirect activity is enough for it to deliver the result to the strategy.
        Robolectric.buildActivity(TikTokAuthRedirectActivity.class, redirect).create();
        assertTrue(out.success);
        assertEquals("tiktok", out.info.get("player_id"));
        // pass is the code query parameter of the redirect URI, and a code_verifier is included
        // alongside it.
        assertEquals(Uri.parse(redirect.getDataString()).getQueryParameter("code"), out.info.get("pass"));
        assertNotNull(out.info.get("code_verifier"));
    }

    @Test
    public void tiktokErrors() {
        assertEquals(-1, start(LoginType.TYPE_TIKTOK_LOGIN, null).code);
        // An empty client id makes the strategy fail with -24; finally restores the configured key
        // for later tests.
        SDKRuntime.getInstance().getWritableConfigInfo().put("lilith_sdk_tiktok_client_id", "");
        try {
            assertEquals(-24, start(LoginType.TYPE_TIKTOK_LOGIN, host).code);
        } finally {
            SDKRuntime.getInstance().getWritableConfigInfo().put("lilith_sdk_tiktok_client_id", "test-client-key");
        }
        // denied in TikTok
        Outcome out = start(LoginType.TYPE_TIKTOK_LOGIN, host);
        TikTokAuthActivity tiktok = Robolectric.buildActivity(TikTokAuthActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Child 1 denies; delivering that redirect fails the login with -19.
        child(tiktok, 1).performClick();
        Robolectric.buildActivity(TikTokAuthRedirectActivity.class, shadowOf(tiktok).getNextStartedActivity()).create();
        assertEquals(-19, out.code);
    }

    @Test
    public void twitterSignInThroughTheAuthorizationPage() throws Exception {
        Outcome out = start(LoginType.TYPE_TWITTER_LOGIN, host);
        IntentForResult page = started();
        // The test expects request code 50001 for the Twitter page.
        assertEquals(50001, page.requestCode);
        AuthWebActivity web = Robolectric.buildActivity(AuthWebActivity.class, page.intent).setup().get();
        String url = page.intent.getStringExtra("extra_url");
        assertTrue(url, url.startsWith("http://127.0.0.1:18787/twitter/authenticate?oauth_token="));
        // the user authorizes on the page, which then goes to the callback
        browse(web, redirect(url.replace("/authenticate?", "/authorize?") + "&screen_name=bob"));
        returnFrom(web, page);
        // The token exchange finishes asynchronously after the result is handed back, so the test
        // waits for the report.
        SdkTestSupport.await(() -> out.success != null);
        assertTrue(out.success);
        // pass holds two parts joined by "|_|", and the first part begins with the player id.
        String[] pass = out.info.get("pass").split("\\|_\\|");
        assertEquals(2, pass.length);
        assertTrue(pass[0].startsWith(out.info.get("player_id")));
    }

    @Test
    public void twitterErrors() throws Exception {
        assertEquals(-1, start(LoginType.TYPE_TWITTER_LOGIN, null).code);
        // By index: a result without extra_callback gives 10026301, a callback without
        // oauth_verifier gives 10026300, and one with a verifier reaches the server, which answers
        // 10001.
        String[] callbacks = {null, "http://127.0.0.1/cb?oauth_token=t", "http://127.0.0.1/cb?oauth_token=t&oauth_verifier=v"};
        int[] expected = {10026301, 10026300, 10001};
        for (int i = 0; i < callbacks.length; i++) {
            Outcome out = start(LoginType.TYPE_TWITTER_LOGIN, host);
            Intent result = callbacks[i] == null ? new Intent() : new Intent().putExtra("extra_callback", callbacks[i]);
            shadowOf(host).receiveResult(started().intent, Activity.RESULT_OK, result);
            SdkTestSupport.await(() -> out.success != null);
            assertEquals(expected[i], out.code);
        }
        Outcome out = start(LoginType.TYPE_TWITTER_LOGIN, host);
        shadowOf(host).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals(-20, out.code);
    }

    @Test
    public void oneKeyLoginGivesTheOperatorToken() {
        // With false, the operator service is available; true, restored in finally, is the state
        // in which other tests get -22.
        SDKRuntime.getInstance().initDependencies(false);
        try {
            Outcome out = start(LoginType.TYPE_MOBILE_LOGIN, host);
            // The operator page is started from the application, not from host, so the test reads
            // it from the application's queue.
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Child 0 of the operator page confirms and delivers a token of 48 characters as pass,
            // with an empty player_id.
            child(Robolectric.buildActivity(OperatorAuthActivity.class, page).setup().get(), 0).performClick();
            assertTrue(out.success);
            assertEquals("", out.info.get("player_id"));
            assertEquals(48, out.info.get("pass").length());
            assertEquals("1", out.info.get("auth_type"));
            assertEquals("2", out.info.get("login_mode"));
        } finally {
            SDKRuntime.getInstance().initDependencies(true);
        }
    }

    @Test
    public void oneKeyLoginErrors() {
        // abroad there is no operator service
        assertEquals(-22, start(LoginType.TYPE_MOBILE_LOGIN, host).code);
        Outcome out = new Outcome();
        // Built directly so setAuthManager can replace the operator client with lambdas that
        // report each failure.
        MnoLoginStrategy mno = new MnoLoginStrategy(host, LoginType.TYPE_MOBILE_LOGIN, out);
        // A launch result of false fails with 10027002; onAuthFailed fails with 10027003.
        mno.setAuthManager(listener -> listener.onLaunchAuthPage(false));
        mno.startLogin();
        assertEquals(10027002, out.code);
        mno.setAuthManager(listener -> listener.onAuthFailed());
        mno.startLogin();
        assertEquals(10027003, out.code);
        SDKRuntime.getInstance().initDependencies(false);
        try {
            out = start(LoginType.TYPE_MOBILE_LOGIN, host);
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Child 1 of the operator page cancels, which fails the login with -20.
            child(Robolectric.buildActivity(OperatorAuthActivity.class, page).setup().get(), 1).performClick();
            assertEquals(-20, out.code);
        } finally {
            SDKRuntime.getInstance().initDependencies(true);
        }
    }
}
