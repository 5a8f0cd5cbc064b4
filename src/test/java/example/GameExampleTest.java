/*
 * Runs a game-side flow end to end under Robolectric. The activity's onCreate initializes the SDK,
 * registers one receiver for the SDK's result actions and the forum red-point action, and starts
 * InitManager's config setup for ENV_ID. After that, each broadcast result drives the next step:
 * init success starts login, and login success logs the forum in and shows it. The test method
 * plays the Android system's part. It idles the main looper and builds whichever activity the game
 * or SDK started, until four lines have been printed or twenty seconds pass. The printed list is
 * the shared state that both the loop and the final assertion read.
 */
package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.strategy.InitManager;
import com.galnotra.sdk.common.constant.Constants;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import forumserver.ForumServer;
import sdkserver.SdkServer;
import sh.lilith.lilithforum.LilithForum;
import sh.lilith.lilithforum.R;
import sh.lilith.lilithforum.activities.LilithForumMainActivity;

/**
 * The README's example: a game's part, with Robolectric as its Android host. The game gives the
 * SDK its context, runs init, logs in with the UI-less SDK and opens the forum, and prints what
 * it gets. Run it with `mvn -B test -Dtest=GameExampleTest`.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExampleTest {
    private static final String ENV_ID = "example-env-1";

    /** The game's activity: the SDK's entry points a game calls, and a receiver for its results. */
    public static class GameActivity extends Activity {
        /**
         * Every status line in arrival order; the test stops waiting once this holds four entries,
         * then checks its contents and size.
         */
        final List<String> printed = new ArrayList<>();

        /**
         * One receiver serves both kinds of broadcast, so the red-point action is matched first by
         * its suffix and returns early, keeping its extras from being read as an SDK result type.
         */
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().endsWith(".lilithforum.redpoint")) {
                    print("forum red point: " + intent.getIntExtra("count", 0));
                    return;
                }
                // A broadcast without a type extra yields 0, which matches no branch below, so it
                // is ignored.
                int type = intent.getIntExtra("type", 0);
                if (type == 1006) {
                    print("init: success");
                    // Login is started from inside the init-success branch, which chains the two
                    // steps instead of calling both from onCreate.
                    LilithSDK.getInstance().startLogin(GameActivity.this);
                } else if (type == 1) {
                    long uid = intent.getLongExtra("app_uid", 0);
                    print("login: uid " + uid + ", login type " + intent.getIntExtra("login_type", -1));
                    // The forum is initialized and logged in with the uid and token carried by
                    // this same login broadcast, then shown; role 42 here is the role the test's
                    // notification is filed under.
                    LilithForum.init(GameActivity.this);
                    LilithForum.login(ENV_ID, "example-app", String.valueOf(uid), intent.getStringExtra("app_token"),
                            42, "en_US");
                    LilithForum.show();
                } else if (type == 3) {
                    print("login failed: " + intent.getIntExtra("error_code", 0));
                }
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LilithSDK.getInstance().init(this);
            // Both SDK actions are derived from this context; the red-point action added after
            // them is built from the package name so the suffix test in onReceive matches it.
            IntentFilter filter = new IntentFilter(Constants.BroadcastConstants.getRequiredAction(this));
            filter.addAction(Constants.BroadcastConstants.getRequiredOutsideAction(this));
            filter.addAction(getPackageName() + ".lilithforum.redpoint");
            registerReceiver(receiver, filter);
            // The init-failure callback is set before the config setup below starts, so a failure
            // there has a place to report.
            LilithSDK.getInstance().setParkInitCallback(code -> print("init failed: " + code));
            InitManager.INSTANCE.initParkWayConfigInfo(this, ENV_ID);
        }

        /**
         * Echoes to stdout for whoever runs the example and also records the line for the test's
         * checks.
         */
        void print(String line) {
            System.out.println("[game] " + line);
            printed.add(line);
        }
    }

    @Test
    public void gameInitsLogsInAndOpensTheForum() throws Exception {
        // the stand-ins the test settings point at; role 42 has an unread forum item
        try {
            // The port is fixed, so a BindException means the server already runs in this JVM and
            // is reused as is.
            new SdkServer(18787).start();
        } catch (BindException startedByAnotherTest) {
            // the SDK server stand-in already runs in this JVM
        }
        // The notification for role 42 gives the forum one unread item, which is what later
        // produces the red-point count of 1 the assertion expects.
        ForumServer forum = new ForumServer(ForumServer.DEFAULT_PORT);
        forum.addNotification("42", "Welcome to the forum");
        try {
            // setup() runs onCreate, so init and the whole broadcast chain begin here.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Android's part: start the screens the game and the SDK ask for
            long end = System.currentTimeMillis() + 20_000;
            // Besides init success and the red point, the loop expects two more lines; the
            // twenty-second limit makes a stalled chain fail at the assertion rather than hang.
            while (game.printed.size() < 4 && System.currentTimeMillis() < end) {
                // Idling runs posted main-thread work, including delivery of broadcasts to the
                // game's receiver.
                shadowOf(Looper.getMainLooper()).idle();
                // Robolectric records started activities without launching them, so each one is
                // built here from its component class with the intent itself, letting its extras
                // reach it.
                Intent next = shadowOf(game).getNextStartedActivity();
                if (next != null) {
                    Activity screen = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    // Only the forum screen is inspected; the URL its WebView last loaded becomes
                    // the forum page line.
                    if (screen instanceof LilithForumMainActivity) {
                        WebView page = screen.findViewById(R.id.lilithforum_webview);
                        game.print("forum page: " + shadowOf(page).getLastLoadedUrl());
                    }
                }
                // The short sleep gives background threads, such as network calls, time to
                // progress between idles.
                Thread.sleep(10);
            }
            // The printed list is the failure message, so a mismatch shows exactly what arrived.
            assertTrue(game.printed.toString(), game.printed.contains("init: success")
                    && game.printed.contains("forum red point: 1") && game.printed.size() == 4);
        } finally {
            // Stopped in finally so the port is freed even if the test fails; the SDK server is
            // left running for other tests.
            forum.stop();
        }
    }
}
