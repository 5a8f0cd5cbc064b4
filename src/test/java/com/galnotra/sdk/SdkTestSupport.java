/*
 * Shared Robolectric helpers for the SDK tests. setUp starts the local SdkServer once per class
 * loader on port 18787, then re-initialises the SDK on the test application with no current user.
 * login, mailCode and get then talk to that server over OkHttp, using the server URL from the SDK
 * configuration. await drives asynchronous work by idling the main looper until a condition holds,
 * and Recorder and Broadcasts build on it. Both must be created before the action that triggers
 * them, because each sees only what arrives after it registers.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/** Test setup: the SDK on the test app, the SDK server stand-in on the test settings' port. */
public final class SdkTestSupport {
    /**
     * Set after the first start attempt, so later setUp calls in the same class loader skip
     * starting the server.
     */
    private static boolean started;

    public static void setUp() throws Exception {
        if (!started) {
            try {
                new SdkServer(18787).start();
            } catch (BindException alreadyRunningInThisJvm) {
                // another test class's loader started it
            }
            started = true;
        }
        LilithSDK.getInstance().init(RuntimeEnvironment.getApplication());
        // Cleared on every setUp so that no test inherits a logged-in user from an earlier one.
        UserManager.getInstance().setCurrentUser(null);
    }

    /** Logs in at the stand-in (registering on first login) and makes the account the current user. */
    public static User login(String playerId) throws Exception {
        // type 0 and player_id are the only form fields sent.
        FormBody body = new FormBody.Builder().add("type", "0").add("player_id", playerId).build();
        Request request = new Request.Builder()
                .url(SDKConfig.INSTANCE.getConfigParams().getServerUrl() + "v1/account/login").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The account is read from the response's data object as app_uid and app_token; a
            // missing field throws JSONException and fails the test.
            JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
            // Always built as a quick login, whatever the server returned.
            User user = new User(data.getLong("app_uid"), data.getString("app_token"), LoginType.TYPE_QUICK_LOGIN);
            UserManager.getInstance().setCurrentUser(user);
            return user;
        }
    }

    /** Has the stand-in mail a code to email and reads it from the stand-in's outbox. */
    public static String mailCode(String email) throws Exception {
        // This response is closed unread; only the outbox page fetched next carries the code.
        new OkHttpClient().newCall(new Request.Builder().url(SDKConfig.INSTANCE.getConfigParams().getServerUrl()
                + "v1/account/email/code").post(new FormBody.Builder().add("email", email).build()).build()).execute().close();
        return get("stub/outbox?email=" + email);
    }

    /** GETs a page of the stand-in (path relative to the server URL, or a full URL). */
    public static String get(String path) throws Exception {
        String url = path.startsWith("http") ? path : SDKConfig.INSTANCE.getConfigParams().getServerUrl() + path;
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    /** Runs the main looper until done, at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10_000 ms after the call.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs the main-thread work that background callbacks posted, and the 5 ms
            // sleep lets network threads make progress between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The condition is checked again after the loop, so one met right at the deadline still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Records the first notification of one cmd, and whether it came on the main thread. */
    public static class Recorder extends BaseObserver {
        private final int cmd;
        public Boolean success;
        public Object[] data;
        public boolean onMainThread;

        public Recorder(int cmd) {
            this.cmd = cmd;
            // The recorder registers as soon as it is constructed, so it must exist before the
            // call whose notification it waits for.
            Observables.getInternal().addObserver(this, 0);
        }

        @Override
        protected void onUpdate(int cmd, boolean success, Object[] data) {
            // data == null means nothing has been recorded yet, so only the first notification
            // with the matching cmd is kept. Other cmds are ignored, and the recorder stays
            // registered for them.
            if (cmd == this.cmd && this.data == null) {
                this.success = success;
                this.data = data;
                // Checked inside onUpdate, so it reflects the thread that delivered the
                // notification.
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                // After removal, later notifications of the same cmd cannot overwrite the recorded
                // one.
                Observables.getInternal().deleteObserver(this);
            }
        }

        public Recorder await() throws InterruptedException {
            // Waits until data is set; a notification whose data array is null leaves data unset,
            // and the wait then times out.
            SdkTestSupport.await(() -> data != null);
            return this;
        }
    }

    /** Records the SDK's broadcasts to itself and to the game (required and required-outside actions). */
    public static class Broadcasts extends BroadcastReceiver {
        public final List<Intent> received = new ArrayList<>();

        public Broadcasts() {
            Context app = RuntimeEnvironment.getApplication();
            IntentFilter filter = new IntentFilter(Constants.BroadcastConstants.getRequiredAction(app));
            filter.addAction(Constants.BroadcastConstants.getRequiredOutsideAction(app));
            app.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }

        /** The types received, in order. */
        public List<Integer> types() {
            // The main looper is idled first so that broadcasts still queued are delivered before
            // the list is read.
            shadowOf(Looper.getMainLooper()).idle();
            List<Integer> types = new ArrayList<>();
            // An intent without a type extra shows up as -1.
            for (Intent i : received) types.add(i.getIntExtra("type", -1));
            return types;
        }

        /** Waits for the first broadcast of type and returns it. */
        public Intent await(int type) throws InterruptedException {
            SdkTestSupport.await(() -> types().contains(type));
            // indexOf picks the first intent of that type, even if several arrived.
            return received.get(types().indexOf(type));
        }
    }
}
