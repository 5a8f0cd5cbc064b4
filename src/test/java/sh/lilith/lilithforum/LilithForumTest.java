/*
 * Exercises the forum SDK end to end under Robolectric against a local forum server on the port
 * the test settings name. It covers login storing config and fetching env settings, the red-point
 * refresh, opening and closing the forum screen, and the jsbridge URLs the page sends. setUp
 * resets the manager singleton's timer, receiver, retry count and orientation listener and clears
 * unread items, because that state outlives a test. Helpers wrap common steps: login waits for the
 * stored server URL, openForum logs in, shows and builds the started activity, and page hands a
 * URL to the WebView client as the page would. Replies to the page are read back as the WebView's
 * last loaded javascript: URL.
 */
package sh.lilith.lilithforum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import forumserver.ForumServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import sh.lilith.lilithforum.common.LilithForumJavascriptCallbackHelper;

@RunWith(RobolectricTestRunner.class)
public class LilithForumTest {
    // src/test/res/values/forum_test_settings.xml points the env config at this port.
    static ForumServer server;
    /**
     * Root URL of the shared server; every expected page URL in these tests is built on it.
     */
    static String base;
    /**
     * Package name of the test app; each broadcast action the SDK sends is this prefix plus a
     * suffix.
     */
    static final String PKG = "com.galnotra.sdk";

    Activity host;
    /**
     * Synchronized so callback adds from other threads do not race with waitFor's polling reads.
     */
    final List<Integer> callbacks = Collections.synchronizedList(new ArrayList<Integer>());
    LilithForumMainActivity forum;
    WebView web;

    /**
     * One server serves the whole class; envConfigRetriesStopAtTheLimit stops it and creates a new
     * one, so later tests still find a server on the same port.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new ForumServer(ForumServer.DEFAULT_PORT);
        base = server.baseUrl;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        LilithForumManager manager = LilithForumManager.getInstance();
        // Singleton state from an earlier test would leak in: a running timer could add red-point
        // broadcasts, and a leftover retry count would shift where the retry limit is reached.
        manager.stopRedPointTimer();
        manager.activityReceiver = null;
        manager.retryCount = 0;
        manager.orientationListener = null;
        // Only tests that add a notification themselves should see unread items.
        server.unread.clear();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh host per test, with the SDK re-initialized on it, so started activities and
        // broadcasts land on this test's shadows.
        LilithForum.init(host);
        LilithForum.setCallback((type, data) -> callbacks.add(type));
    }

    /**
     * Polls for up to ten seconds and fails on timeout; each round idles the main looper so posted
     * callbacks run, then sleeps 5 ms to let background threads advance.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Reads a string the SDK stored in the preferences file named after LilithForumMainActivity's
     * class; null when the key is absent.
     */
    String pref(String key) {
        return host.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Login counts as done once the server URL from the env config has been stored, so anything
     * after this can rely on that config.
     */
    void login() {
        LilithForum.login("env7", "app1", "uid1", "token1", 42, "en_US");
        waitFor(() -> pref(LilithForumManager.SP_KEY_SERVER_URL) != null);
    }

    /**
     * Counts every broadcast with exactly this action sent during the whole test, not just since
     * the last check.
     */
    int broadcasts(String action) {
        int n = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += action.equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Red-point counts in send order; -1 marks a red-point broadcast without a count extra.
     */
    List<Integer> redPointCounts() {
        List<Integer> counts = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ((PKG + ".lilithforum.redpoint").equals(intent.getAction())) {
                counts.add(intent.getIntExtra("count", -1));
            }
        }
        return counts;
    }

    /**
     * setup() takes the activity through create, start and resume, so the WebView has already
     * loaded its first URL when this returns.
     */
    ActivityController<LilithForumMainActivity> open(Intent intent) {
        ActivityController<LilithForumMainActivity> controller = Robolectric.buildActivity(LilithForumMainActivity.class, intent).setup();
        forum = controller.get();
        web = forum.findViewById(R.id.lilithforum_webview);
        return controller;
    }

    /**
     * show only records a start intent on the host, so that intent is built into the forum
     * activity here.
     */
    ActivityController<LilithForumMainActivity> openForum() {
        login();
        LilithForum.show();
        return open(shadowOf(host).getNextStartedActivity());
    }

    String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * The query the SDK appends for the login values used here; for example, params("en_US") ends
     * in locale=en_US&forum_sdk_version=2.1.6.
     */
    static String params(String locale) {
        return "forum_id=1&forum_sdk_platform=android&access_type=forum_sdk&game_server=local&app_id=app1"
                + "&app_token=token1&app_uid=uid1&role_id=42&locale=" + locale + "&forum_sdk_version=2.1.6";
    }

    /**
     * The form of every reply to the page: the JSON goes to Bridge.postMessage, and void(0) keeps
     * the javascript: URL from replacing the page.
     */
    static String reply(String json) {
        return "javascript:Bridge.postMessage(" + json + ");void(0);";
    }

    /**
     * true means the client handled the URL itself and the WebView will not load it.
     */
    boolean page(String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    // What the page does when the SDK asks it for a handler's parameters.
    void pageGives(String handler, String json) {
        // The SDK first asks the page for a handler's parameters with a setParams call; this
        // answers through the registered JavaScript interface, then idles so the SDK's posted
        // follow-up runs.
        assertTrue(loaded().contains(".setParams('" + handler + "'"));
        ((LilithForumJavascriptCallbackHelper) shadowOf(web).getJavascriptInterface(LilithForumJavascriptCallbackHelper.getJavaScriptName())).setParams(handler, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A blank RGB PNG of the given size, for flows where the SDK reads image dimensions and byte
     * size.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Grants exactly what the activity would request, so image flows go straight on without a
     * permission prompt.
     */
    void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(forum.getPermissionList());
    }

    @Test
    public void loginStoresConfigFetchesEnvAndRefreshesRedPoint() {
        login();
        ForumConfig config = ForumConfig.getInstance();
        assertEquals("env7|app1|uid1|token1|42|en_US|false", config.envId + "|" + config.appId + "|" + config.userId
                + "|" + config.appToken + "|" + config.roleId + "|" + config.locale + "|" + config.isFarLight);
        // The stored server URL equals the shared server's base, which shows the env config was
        // fetched from it.
        assertEquals(base, pref(LilithForumManager.SP_KEY_SERVER_URL));
        assertEquals("forum_sdk", pref(LilithForumManager.SP_KEY_ACCESS_TYPE));
        assertEquals("local", pref(LilithForumManager.SP_KEY_GAME_SERVER));
        assertEquals(SdkVersion.versionCode, host.getSharedPreferences(PKG + ".lilithforum", 0).getInt("version", 0));
        // Exactly one login broadcast is sent per login.
        assertEquals(1, broadcasts(PKG + ".lilithforum.login"));
        // No unread items: count 0, type 2, and the timer keeps running.
        waitFor(() -> callbacks.contains(ForumCallbackNotifier.TYPE_RED_POINT_DISMISS));
        // A count of 0 is broadcast when nothing is unread.
        assertTrue(redPointCounts().contains(0));
        assertNotNull(LilithForumManager.getInstance().refreshTimer);
    }

    @Test
    public void unreadItemsShowTheRedPointAndStopTheTimer() {
        // Role 42 is the role login sends, so the first refresh finds this item.
        server.addNotification("42", "a reply to your post");
        login();
        waitFor(() -> callbacks.contains(ForumCallbackNotifier.TYPE_RED_POINT_SHOW));
        assertTrue(redPointCounts().contains(1));
        // After a red point is shown the timer is cleared, unlike the empty case in the test
        // above.
        assertNull(LilithForumManager.getInstance().refreshTimer);
    }

    @Test
    public void showOpensTheForumPageAndCloseReportsOnlineTime() {
        // The server is shared across tests, so earlier entries are cleared and the checks below
        // see only this test's.
        server.logins.clear();
        server.ossLogs.clear();
        login();
        LilithForum.show();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The start intent carries the login values as string extras; the numeric role 42 travels
        // as "42".
        assertEquals("app1|uid1|token1|42|en_US", intent.getStringExtra("app_id") + "|" + intent.getStringExtra("app_uid") + "|"
                + intent.getStringExtra("app_token") + "|" + intent.getStringExtra("role_id") + "|" + intent.getStringExtra("locale"));
        ActivityController<LilithForumMainActivity> controller = open(intent);
        // The first page is the base URL with the login params, the env id and the current
        // orientation appended.
        assertEquals(base + "?" + params("en_US") + "&env_id=env7&orientation=portrait", loaded());
        // Locale en_US is applied to the activity's configuration, whose first locale has language
        // en.
        assertEquals("en", forum.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(callbacks.contains(ForumCallbackNotifier.TYPE_FORUM_OPEN));
        // The server records role 42 when the page's login reaches it, which happens off the main
        // thread, hence the wait.
        waitFor(() -> server.logins.contains("42"));
        View root = ((android.view.ViewGroup) forum.findViewById(android.R.id.content)).getChildAt(0);
        // A positive height means the root has a fixed pixel height; MATCH_PARENT and WRAP_CONTENT
        // are negative constants.
        assertTrue(root.getLayoutParams().height > 0);

        // Closing on API 26-27 asks the listener before turning the game back to landscape.
        List<Integer> asked = new ArrayList<>();
        // The listener records the requested orientation and returns false; the host is still
        // found in sensor landscape below.
        LilithForum.setOrientationRequestListener(o -> asked.add(o) && false);
        // Starting the host in portrait makes the switch back to landscape on close observable.
        host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LilithForum.hide();
        assertTrue(forum.isFinishing());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to O only around destroy, so only the close path sees that level;
        // finally restores it so later tests keep the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            controller.pause().stop().destroy();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Collections.singletonList(LilithForum.ORIENTATION_LANDSCAPE), asked);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.getRequestedOrientation());
        assertTrue(callbacks.contains(ForumCallbackNotifier.TYPE_FORUM_CLOSED));
        // Online time reaches the server as a single log whose event is user_logout, sent in the
        // background.
        waitFor(() -> server.ossLogs.size() == 1);
        assertTrue(server.ossLogs.get(0).contains("\"event\":\"user_logout\""));
    }

    @Test
    public void showPageAndShowWithExtOpenTheirPages() {
        login();
        // The fragment #c2 is kept but moved to the end, after the appended query.
        LilithForum.showPage(base + "/post/7#c2");
        open(shadowOf(host).getNextStartedActivity());
        assertEquals(base + "/post/7?" + params("en_US") + "&env_id=env7&orientation=portrait#c2", loaded());

        // ext_info is the unwrapped Base64 of the JSON; the padded argument below shows
        // surrounding spaces are trimmed before encoding.
        String ext = Base64.encodeToString("{\"from\":\"mail\"}".getBytes(), Base64.NO_WRAP);
        LilithForum.showWithExt("  {\"from\":\"mail\"} ");
        open(shadowOf(host).getNextStartedActivity());
        assertEquals(base + "?" + params("en_US") + "&ext_info=" + ext + "&env_id=env7&orientation=portrait", loaded());

        // A page on another host is not loaded: the forum's own page is.
        LilithForum.showWithExt("http://elsewhere.invalid/post/7", "{\"from\":\"mail\"}");
        open(shadowOf(host).getNextStartedActivity());
        assertEquals(base + "?" + params("en_US") + "&ext_info=" + ext + "&env_id=env7&orientation=portrait", loaded());
    }

    @Test
    public void actionBroadcastShowsThePage() {
        login();
        // Type 1000 with a url on the action broadcast starts the forum with that page_url, the
        // same result as showPage.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PKG + ".lilithforum.action").putExtra("type", 1000).putExtra("url", base + "/post/3"));
        // Idling delivers the broadcast to the receiver registered at login.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(base + "/post/3", shadowOf(host).getNextStartedActivity().getStringExtra("page_url"));
    }

    @Test
    public void exitAndMoreButtons() {
        openForum();
        forum.findViewById(R.id.lilithforum_more).performClick();
        // The more button only sends a has_more reply to the page; it opens nothing natively.
        assertEquals(reply("{\"handler\":\"has_more\"}"), loaded());
        forum.findViewById(R.id.lilithforum_exit).performClick();
        assertTrue(forum.isFinishing());
    }

    @Test
    public void backKeyAsksThePageWhetherItWentBack() {
        openForum();
        // Back does not finish at once; the SDK asks the page through a javascript call and acts
        // on its answer.
        forum.onBackPressed();
        assertTrue(loaded().startsWith("javascript:LilithForumCallbackHelper.getGoBackResult("));
        LilithForumMainActivity helper = (LilithForumMainActivity) shadowOf(web).getJavascriptInterface("LilithForumCallbackHelper");
        // true means the page went back in its own history, so the forum stays; false means there
        // was nothing to go back to, so the activity finishes.
        helper.getGoBackResult(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(forum.isFinishing());
        helper.getGoBackResult(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forum.isFinishing());
    }

    @Test
    public void fileChooserAsksForPhotosThenPicks() {
        openForum();
        Uri[][] picked = new Uri[1][];
        // The chooser first shows a dialog; its positive button must be clicked before any
        // permission request is made.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LilithForumMainActivity.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT, shadowOf(forum).getLastRequestedPermission().requestCode);
        String[] permissions = shadowOf(forum).getLastRequestedPermission().requestedPermissions;
        // With both requested permissions granted, the SDK goes on to start a picker for a result.
        forum.onRequestPermissionsResult(LilithForumMainActivity.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(forum).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/12");
        // The chosen photo's URI is handed to the callback given to onShowFileChooser.
        shadowOf(forum).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }

    @Test
    public void hostLookupErrorShowsTheOfflinePage() throws Exception {
        openForum();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A host lookup failure swaps in the bundled offline page.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "unknown host", base);
        assertEquals("file:///android_asset/park/index.html", loaded());
        client.onPageFinished(web, "file:///android_asset/park/index.html");
        // When the offline page finishes, its show function is called with the locale; the asset
        // check below confirms that function exists.
        assertEquals("javascript:show('en_US')", loaded());
        assertTrue(new String(RuntimeEnvironment.getApplication().getAssets().open("park/index.html").readAllBytes()).contains("function show(lang)"));
        client.onPageFinished(web, base);
        // When the forum page itself finishes, the SDK instead flags the page as running in the
        // native WebView.
        assertEquals("javascript:window.lilith_native_webview=true;void(0);", loaded());
    }

    @Test
    public void otherHostsOpenOutsideTheForum() {
        openForum();
        // false keeps the forum's own host inside the WebView, while another host goes out through
        // an ACTION_VIEW intent.
        assertFalse(page(base + "/post/1"));
        assertTrue(page("https://elsewhere.invalid/a"));
        Intent view = shadowOf(forum).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://elsewhere.invalid/a", view.getAction() + " " + view.getData());
        // An https URL on the server's port and a base that appears only in the query are both
        // treated as other hosts, so the match is not a plain text search.
        assertTrue(page("https://127.0.0.1:" + ForumServer.DEFAULT_PORT + "/post/1"));
        assertTrue(page("http://elsewhere.invalid/?next=" + base));
        // A scheme that no app handles is dropped, and the forum stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(page("weixin://dl/chat"));
        assertFalse(forum.isFinishing());
    }

    @Test
    public void titleBarExitButtonAndCloseActions() {
        openForum();
        View titleBar = forum.findViewById(R.id.lilithforum_titlebar);
        View buttons = forum.findViewById(R.id.lilithforum_titlebar_buttons);
        // Each title-bar URL is consumed by the client and only toggles the matching view's
        // visibility.
        assertTrue(page("jsbridge://lilith_forum_hide_title_bar"));
        assertEquals(View.GONE, titleBar.getVisibility());
        page("jsbridge://lilith_forum_show_title_bar");
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        page("jsbridge://lilith_forum_hide_exit_btn");
        assertEquals(View.GONE, buttons.getVisibility());
        page("jsbridge://lilith_forum_show_exit_btn");
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // A close URL with a query does nothing; only the bare close URL finishes the activity.
        page("jsbridge://lilith_forum_close?x=1");
        assertFalse(forum.isFinishing());
        page("jsbridge://lilith_forum_close");
        assertTrue(forum.isFinishing());
    }

    @Test
    public void selectImageThenUploadIt() throws Exception {
        server.uploads.clear();
        openForum();
        grantMedia();
        byte[] image = png(30, 20);
        Uri photo = Uri.parse("content://media/external/images/media/pic.png");
        // The content resolver serves the PNG for this URI, so the SDK can read its size and
        // dimensions.
        shadowOf(forum.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(image));
        page("jsbridge://lilith_forum_select_image?handler=h1");
        Intent chooser = shadowOf(forum).getNextStartedActivityForResult().intent;
        shadowOf(forum).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        // The reply gives the decoded width, height, byte size and extension, and echoes the URI
        // with slashes escaped as org.json writes them.
        assertEquals(reply("{\"handler\":\"h1\",\"data\":{\"files\":[{\"width\":30,\"height\":20,\"size\":" + image.length
                + ",\"ext_name\":\".png\",\"uri\":\"" + photo.toString().replace("/", "\\/") + "\"}],\"selected\":true}}"), loaded());

        page("jsbridge://lilith_forum_upload_image?handler=h2");
        // The page supplies the upload target, the file URI and post_id, which is sent as an extra
        // form field.
        pageGives("h2", new JSONObject().put("host", base + "/upload").put("uri", photo.toString()).put("post_id", "9").toString());
        waitFor(() -> loaded().contains("\"h2\""));
        assertEquals(reply("{\"handler\":\"h2\",\"data\":{\"success\":true}}"), loaded());
        // The server received the whole file, with post_id as the only form field.
        assertEquals(image.length, server.uploads.get(0).fileSize);
        assertEquals(Collections.singletonMap("post_id", "9"), server.uploads.get(0).fields);
    }

    @Test
    public void bindAccountAndPhoneRelayTheHostsReplies() {
        openForum();
        page("jsbridge://lilith_forum_bind_account?handler=b1");
        page("jsbridge://lilith_forum_bind_phone?handler=b2");
        List<Integer> types = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ((PKG + ".lilith.outside").equals(intent.getAction())) {
                types.add(intent.getIntExtra("type", -1));
            }
        }
        assertEquals(List.of(1000, 1002), types);
        forum.sendBroadcast(new Intent(PKG + ".lilith.outside").putExtra("type", 1001).putExtra("success", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reply("{\"handler\":\"b1\",\"success\":true}"), loaded());
        forum.sendBroadcast(new Intent(PKG + ".lilith.outside").putExtra("type", 1003).putExtra("success", true)
                .putExtra("token", "tk").putExtra("uid", 7L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reply("{\"handler\":\"b2\",\"data\":{\"success\":true,\"token\":\"tk\",\"uid\":7}}"), loaded());
    }

    // The media store: Robolectric's ImageDecoder cannot read back the JPEG it writes.
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        /**
         * Path of the last file handed to insertImage, so the test can check where the picture was
         * written.
         */
        static String inserted;

        @Implementation
        protected static String insertImage(android.content.ContentResolver cr, String path, String name, String description) {
            inserted = path;
            // Returning a content URI lets the save count as successful.
            return "content://media/external/images/media/1";
        }
    }

    @Test
    @Config(shadows = ShadowMedia.class)
    public void saveImageStoresThePicture() throws Exception {
        // Serves the picture downloads; try-with-resources shuts it down after both cases.
        try (MockWebServer images = new MockWebServer()) {
            images.enqueue(new MockResponse().setBody(new Buffer().write(png(8, 8))));
            openForum();
            grantMedia();
            page("jsbridge://lilith_forum_save_image?handler=s1");
            pageGives("s1", "{\"url\":\"" + images.url("/p.png") + "\"}");
            waitFor(() -> loaded().contains("\"s1\""));
            assertEquals(reply("{\"handler\":\"s1\",\"data\":{\"success\":true}}"), loaded());
            // The picture is written under the app's external pictures directory, in a LilithForum
            // folder, before it is handed to the media store.
            File dir = new File(forum.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "LilithForum");
            assertEquals(dir, new File(ShadowMedia.inserted).getParentFile());
            assertTrue(new File(ShadowMedia.inserted).length() > 0);

            // A picture that cannot be downloaded fails.
            images.enqueue(new MockResponse().setResponseCode(404));
            page("jsbridge://lilith_forum_save_image?handler=s2");
            pageGives("s2", "{\"url\":\"" + images.url("/gone.png") + "\"}");
            waitFor(() -> loaded().contains("\"s2\""));
            assertEquals(reply("{\"handler\":\"s2\",\"data\":{\"success\":false}}"), loaded());
        }
    }

    @Test
    public void sharePostRepliesWhenATargetIsChosen() throws Exception {
        openForum();
        page("jsbridge://lilith_forum_share_post?handler=sp1");
        pageGives("sp1", "{\"url\":\"" + base + "/post/9\"}");
        Intent chooser = shadowOf(forum).getNextStartedActivity();
        // The chooser wraps an ACTION_SEND whose text is the post URL from the page's parameters.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " " + base + "/post/9", send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        // API 35 keeps the chooser's result sender under this key.
        IntentSender chosen = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
        // Firing the result sender acts as the user choosing a target, and only then does the SDK
        // reply success.
        chosen.sendIntent(forum, 0, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reply("{\"handler\":\"sp1\",\"data\":{\"success\":true}}"), loaded());
    }

    @Test
    public void deviceInfoAnswersTheDevice() throws Exception {
        openForum();
        page("jsbridge://lilith_forum_device_info?handler=d1");
        waitFor(() -> loaded().contains("\"d1\""));
        String url = loaded();
        // The JSON is the argument between the first '(' and the last ')' of the reply URL.
        JSONObject json = new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
        JSONObject info = json.getJSONObject("data").getJSONObject("device_info");
        assertEquals("android " + PKG + " " + Build.VERSION.RELEASE, info.getString("os_name") + " " + info.getString("package_name") + " " + info.getString("os_version"));
        // The device info holds exactly nine fields.
        assertEquals(9, info.length());
    }

    @Test
    public void loadPageReloadsInTheOtherOrientation() {
        openForum();
        forum.mIsSwitchPage = true; // set by the rotate button, which this SDK has not
        // With the switch flag set, the reloaded page puts orientation first and sets it to
        // landscape, the opposite of the portrait it opened in.
        page("jsbridge://lilith_forum_load_page?handler=l1");
        pageGives("l1", "{\"url\":\"" + base + "/post/5\"}");
        assertEquals(base + "/post/5?orientation=landscape&" + params("en_US") + "&env_id=env7", loaded());
    }

    @Test
    public void missingExtraLoadsNoPage() {
        login();
        LilithForum.show();
        // When ext_info is set but app_token is null, no URL is loaded and getLastLoadedUrl stays
        // null.
        open(shadowOf(host).getNextStartedActivity().putExtra("ext_info", "e").putExtra("app_token", (String) null));
        assertNull(loaded());
    }

    @Test
    public void normalizeLocaleFallsBackToTheLanguage() throws Exception {
        // normalizeLocale is not public, so it is called through reflection.
        Method normalize = LilithForumManager.class.getDeclaredMethod("normalizeLocale", String.class);
        normalize.setAccessible(true);
        LilithForumManager manager = LilithForumManager.getInstance();
        // zh_TW is kept whole, en_US is reduced to en, and the unknown xx_YY comes back unchanged.
        assertEquals("zh_TW|en|xx_YY", normalize.invoke(manager, "zh_TW") + "|" + normalize.invoke(manager, "en_US") + "|"
                + normalize.invoke(manager, "xx_YY"));
    }

    @Test
    public void metaDataFallsBackToTheDefault() {
        // A key missing from the manifest metadata yields the supplied default.
        assertEquals("none", AppUtils.getMetaData(host, "lilith_forum_missing_key", String.class, "none"));
    }

    @Test
    public void reportErrorSendsAtMostFivePerMinute() {
        // Resetting the window start lets all seven calls fall in a fresh window: five are sent
        // and two are dropped.
        ForumConfig.getInstance().userId = "uid1";
        ErrorLogReporter.windowStartTime = 0;
        for (int i = 0; i < 7; i++) {
            ErrorLogReporter.reportError("e" + i, "t");
        }
        assertEquals(5, broadcasts(PKG + ".lilith.error.log"));
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // The log info starts with the user id set above, then the error text.
        assertEquals("t userId=uid1, errorInfo=e0", first.getStringExtra("log_type") + " " + first.getStringExtra("log_info"));
    }

    @Test
    public void envConfigRetriesStopAtTheLimit() throws Exception {
        // The shared server is stopped so a MockWebServer can take the same port the env config
        // points at.
        server.stop();
        try (MockWebServer env = new MockWebServer()) {
            // A config without a url is retried like a failed one.
            env.enqueue(new MockResponse().setBody("{\"access_type\":\"forum_sdk\",\"game_server\":\"local\"}"));
            // Four failures are queued, but the retry limit means only the first two of them are
            // requested.
            for (int i = 0; i < 4; i++) {
                env.enqueue(new MockResponse().setResponseCode(502).setBody("bad gateway"));
            }
            env.start(java.net.InetAddress.getByName("127.0.0.1"), ForumServer.DEFAULT_PORT);
            LilithForumManager manager = LilithForumManager.getInstance();
            // Starting two below the limit, the loop waits for retryCount to reach
            // MAX_RETRY_COUNT-1, MAX_RETRY_COUNT and MAX_RETRY_COUNT+1, one per request, and
            // advances the looper a second after each so the delayed retry fires.
            manager.retryCount = LilithForumManager.MAX_RETRY_COUNT - 2;
            ErrorLogReporter.windowStartTime = 0;
            LilithForum.login("env7", "app1", "uid1", "token1", 42, "en_US");
            for (int n = 1; n <= 3; n++) {
                int count = LilithForumManager.MAX_RETRY_COUNT - 2 + n;
                waitFor(() -> manager.retryCount == count);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // A pause plus five more looper seconds give any further retry time to run before the
            // requests are counted.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(3, env.getRequestCount());
            // No response carried a url, so no server URL was stored.
            assertNull(pref(LilithForumManager.SP_KEY_SERVER_URL));
            // Failures are reported as error-log broadcasts, which the window reset above lets
            // through.
            assertTrue(broadcasts(PKG + ".lilith.error.log") > 0);
        } finally {
            // Recreated so the later tests and @AfterClass find a running server on the port.
            server = new ForumServer(ForumServer.DEFAULT_PORT);
        }
    }
}
