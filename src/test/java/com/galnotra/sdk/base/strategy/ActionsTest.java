/*
 * Tests the SDK's share and third-party actions through Robolectric. Results reach the test either
 * through the listener field or through a callback registered on RemoteCallbackManager under the
 * key ActionHandleActivity receives in its intent; both append (ok, code) pairs to results.
 * Activities started for a result are answered with receiveResult, and pausing then resuming a
 * controller simulates the user returning from another app. Each test expects an exact count of
 * results, so a missing or repeated report fails it.
 */
package com.galnotra.sdk.base.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.galnotra.sdk.SdkTestSupport;
import com.galnotra.sdk.abroad.activity.GetThirdPartyTokenActivity;
import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.base.share.RemoteCallbackManager;
import com.galnotra.sdk.base.strategy.LoginStrategiesTest.Host;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.linecorp.linesdk.auth.LineAuthActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty list.
     */
    private final List<Object[]> results = new ArrayList<>();
    /**
     * Keeps ok and code; the info argument is dropped.
     */
    private final BaseLoginStrategy.ActionListener listener = (ok, code, info) -> results.add(new Object[]{ok, code});

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
    }

    /**
     * Bundle passed as the action's bundle, with the text under share_text.
     */
    private static Bundle shareText(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("share_text", text);
        return bundle;
    }

    @Test
    public void tokenScreenBroadcastsTheLineToken() throws Exception {
        SdkTestSupport.Broadcasts broadcasts = new SdkTestSupport.Broadcasts();
        GetThirdPartyTokenActivity screen = Robolectric.buildActivity(GetThirdPartyTokenActivity.class,
                new Intent().putExtra("type", LoginType.TYPE_LINE_LOGIN.getLoginType())).setup().get();
        // The token screen is expected to start the third-party login for a result right after
        // setup.
        IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        LineAuthActivity line = Robolectric.buildActivity(LineAuthActivity.class, login.intent).setup().get();
        ((EditText) LoginStrategiesTest.child(line, 0)).setText("carol");
        LoginStrategiesTest.child(line, 1).performClick();
        // The login activity's result code and intent are handed back to the token screen.
        shadowOf(screen).receiveResult(login.intent, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        Intent token = broadcasts.await(44);
        assertTrue(token.getBooleanExtra("success", false));
        assertEquals(LoginType.TYPE_LINE_LOGIN.getLoginType(), token.getIntExtra("login_type", 0));
        assertNotNull(token.getStringExtra("token"));
        // The returned user id is expected to start with U.
        assertTrue(token.getStringExtra("user_id").startsWith("U"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareTextAnswersTheRemoteCallbackWhenTheUserComesBack() {
        // Registered under share-1, the key the intent below carries as action_callback_key.
        RemoteCallbackManager.getInstance().register("share-1", (ok, code, info) -> results.add(new Object[]{ok, code}));
        // action_id 11 is the text share, as the ACTION_SEND checked below shows.
        Intent intent = new Intent().putExtra("action_id", 11).putExtra("action_callback_key", "share-1")
                .putExtra("action_type", LoginType.TYPE_TWITTER_LOGIN).putExtra("action_bundle", shareText("hello"));
        ActivityController<ActionHandleActivity> controller = Robolectric.buildActivity(ActionHandleActivity.class, intent).setup();
        Intent send = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        // still in the Twitter app: nothing is reported yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(results.isEmpty());
        assertFalse(controller.get().isFinishing());
        // back from the Twitter app
        controller.pause().resume();
        assertEquals(1, results.size());
        assertEquals(true, results.get(0)[0]);
        assertEquals(0, results.get(0)[1]);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void reAuthAnswersTheRemoteCallbackWithTheLoginOutcome() throws Exception {
        RemoteCallbackManager.getInstance().register("auth-1", (ok, code, info) -> results.add(new Object[]{ok, code}));
        // action_id 4 with no bundle starts an authorization rather than a share.
        Intent intent = new Intent().putExtra("action_id", 4).putExtra("action_callback_key", "auth-1")
                .putExtra("action_type", LoginType.TYPE_TWITTER_LOGIN);
        ActionHandleActivity screen = Robolectric.buildActivity(ActionHandleActivity.class, intent).setup().get();
        // The authorization activity is started asynchronously, so the test waits until one is
        // queued.
        SdkTestSupport.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // the user leaves Twitter's authorization page
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, results.size());
        assertEquals(false, results.get(0)[0]);
        // Cancelling is reported as false with code -20.
        assertEquals(-20, results.get(0)[1]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharePhotoPicksItAndReportsOnceWhenTheUserComesBack() throws Exception {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        // The strategy is driven directly on a host activity here, not through
        // ActionHandleActivity.
        BaseLoginStrategy share = DependencyManager.getInstance().getShareStrategy(host, LoginType.TYPE_TWITTER_LOGIN, null);
        share.doAction(10, shareText("look"), listener);
        IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // Action 10 starts a picker with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, shadowOf(host).getNextStartedActivity().getAction());
        File picture = new File(host.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 4x4 PNG in the cache directory gives the picker result a file that can be
            // read.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent send = shadowOf(host).getNextStartedActivity();
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // back from the picker, then from the Twitter app, then later again: the share is reported once
        controller.pause().resume();
        // The first return, from the picker, reports nothing yet.
        assertTrue(results.isEmpty());
        controller.pause().resume();
        controller.pause().resume();
        // Exactly one result after two more returns, so the share is reported once, not on every
        // resume.
        assertEquals(1, results.size());
        assertEquals(true, results.get(0)[0]);
    }

    @Test
    public void shareErrors() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BaseLoginStrategy share = DependencyManager.getInstance().getShareStrategy(host, LoginType.TYPE_TWITTER_LOGIN, null);
        // Action id 12 is expected to fail at once.
        share.doAction(12, shareText("x"), listener);
        // the picker closed without a picture
        share.doAction(10, shareText("x"), listener);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // no Twitter app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.doAction(11, shareText("x"), listener);
        // A null listener must not throw and records nothing, which is why four calls produce
        // three results.
        share.doAction(11, shareText("x"), null);
        assertEquals(3, results.size());
        for (Object[] result : results) {
            assertEquals(false, result[0]);
            // Every failure, whatever its cause, reports false with code -1.
            assertEquals(-1, result[1]);
        }
    }
}
