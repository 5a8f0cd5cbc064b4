/*
 * Coordinates the forum SDK around a weakly held current activity. It fetches the server config
 * into private SharedPreferences and reads it back to build signed requests for quick login,
 * notification polling and online-time reports. A Timer polls notifications every five minutes and
 * turns the count into red point events through ForumCallbackNotifier, which reaches the Java
 * callback through notifyCallback. It also launches the forum activity, listens for page-open
 * broadcasts and tracks activities so they can be finished together. setCurrentActivity must run
 * first, because most methods return early without a live activity.
 */
package sh.lilith.lilithforum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import sh.lilith.lilithforum.common.ForumConfigLoader;
import sh.lilith.lilithforum.common.network.IHttpCallback;

public class LilithForumManager {

    /**
     * Eagerly created shared instance returned by getInstance; the constructor is public, so any
     * other instance would have its own timer, callback and activity list.
     */
    public static final LilithForumManager INSTANCE = new LilithForumManager();

    public static final String TAG = LilithForumManager.class.getSimpleName();

    /**
     * Keys in the SharedPreferences file named after LilithForumMainActivity; fetchServerConfig
     * writes them, and quickLogin, refreshRedPointStatus and reportOnlineTime read them.
     */
    public static final String SP_KEY_SERVER_URL = "lilith_forum_sp_param_server_url";
    public static final String SP_KEY_ACCESS_TYPE = "lilith_forum_sp_param_access_type";
    public static final String SP_KEY_GAME_SERVER = "lilith_forum_sp_param_game_server";

    /**
     * Caps config fetch retries: nextRetryCount returns the count before incrementing, so values 0
     * through 59 pass the check and at most 60 retries are scheduled, one second apart, counted
     * across all fetches on this instance.
     */
    public static final int MAX_RETRY_COUNT = 60;
    public int retryCount = 0;

    /**
     * Held weakly so the manager does not keep a destroyed activity alive; getCurrentActivity
     * returns null once it has been collected.
     */
    public WeakReference<Activity> currentActivity;
    public BroadcastReceiver activityReceiver;
    public Timer refreshTimer;
    /**
     * Locales the server accepts as sent; normalizeLocale reduces other tags to their language
     * part when that part is listed here.
     */
    public List<String> supportedLocales = new ArrayList<>();
    /**
     * Activities registered by addActivity, held weakly; cleared references are not pruned, and
     * finishAllActivities skips them.
     */
    public List<WeakReference<Activity>> activityRefs = new ArrayList<>();
    public LLFCallback callback;
    public LilithForum.OrientationRequestListener orientationListener;

    public LilithForumManager() {
        supportedLocales.add("ar");
        supportedLocales.add("de");
        supportedLocales.add("en");
        supportedLocales.add("es");
        supportedLocales.add("fr");
        supportedLocales.add("in");
        supportedLocales.add("it");
        supportedLocales.add("ja");
        supportedLocales.add("ko");
        supportedLocales.add("pl");
        supportedLocales.add("pt");
        supportedLocales.add("ru");
        supportedLocales.add("th");
        supportedLocales.add("tr");
        supportedLocales.add("vi");
        supportedLocales.add("zh_CN");
        supportedLocales.add("zh_TW");
    }

    public static LilithForumManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void fetchServerConfig() {
        ForumConfigLoader.load(ForumConfig.getInstance().envId, new ForumConfigLoader.Callback() {
            @Override
            public void onFinished(JSONObject responseData) {
                // Success needs both a non-empty url and a live activity to write preferences;
                // anything else, including a null response, falls through to the retry below.
                if (responseData != null) {
                    Log.d(LilithForumMainActivity.class.getName(), responseData.toString());
                    String serverUrl = responseData.optString("url");
                    String accessType = responseData.optString("access_type", "");
                    String gameServer = responseData.optString("game_server", "");
                    Activity activity = LilithForumManager.this.getCurrentActivity();
                    if (!TextUtils.isEmpty(serverUrl) && activity != null) {
                        activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE).edit()
                        .putString(SP_KEY_SERVER_URL, serverUrl)
                        .putString(SP_KEY_ACCESS_TYPE, accessType)
                        .putString(SP_KEY_GAME_SERVER, gameServer).apply();
                        // Polling starts only after the server URL is stored, because
                        // refreshRedPointStatus reads it from preferences.
                        LilithForumManager.this.startRedPointTimer();
                        return;
                    }
                }

                // Retry once per second until the retry limit is reached
                if (LilithForumManager.nextRetryCount(LilithForumManager.this) < MAX_RETRY_COUNT) {
                    // Posted to the main looper, so retries run on the main thread whichever
                    // thread delivered the response.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchServerConfig();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Returns quietly without a live activity, and any exception while building or sending the
     * request is caught and printed.
     */
    public void quickLogin() {
        try {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                return;
            }
            SharedPreferences sp = activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
            String forumServer = sp.getString(SP_KEY_SERVER_URL, null);
            String accessType = sp.getString(SP_KEY_ACCESS_TYPE, "");
            String gameServer = sp.getString(SP_KEY_GAME_SERVER, "");

            ForumConfig config = ForumConfig.getInstance();
            String roleId = String.valueOf(config.roleId);
            long timestamp = System.currentTimeMillis() / 1000;

            // Parameters are joined in a fixed order, signed over that exact string plus a suffix,
            // and the signature is appended last. With access type a, server s and role 7 at 5,999
            // ms, the signed text starts access_type=a&game_server=s&role_id=7&timestamp=5.
            String params = "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" + roleId + "&timestamp=" + timestamp;
            String signature = SignatureUtil.sign(params + "YOUR_SIGNATURE_SALT");
            params += "&signature=" + signature;

            String url = forumServer + "/api/v1/public/quick_login";
            HttpRequester.createRequest(url, params, new IHttpCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        boolean success = jsonResult.getBoolean("success");
                        if (success) {
                            // A successful login starts red point polling two seconds later on the
                            // main thread; a false success or an unparsable body leaves polling
                            // untouched.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getInstance().startRedPointTimer();
                                }
                            }, 2000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerActionReceiver() {
        final Activity activity = getCurrentActivity();
        // Registers at most one receiver because the activityReceiver field guards it. The
        // receiver calls LilithForum.showPage with the url extra only when the type extra equals
        // TYPE_SHOW_PAGE; other types, and a missing type read as -1, are ignored.
        if (activity != null && activityReceiver == null) {
            activityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int type = intent.getIntExtra(ForumConstants.ParamKeys.KEY_TYPE, -1);
                    if (type == ForumConstants.ParamKeys.TYPE_SHOW_PAGE) {
                        LilithForum.showPage(intent.getStringExtra("url"));
                    }
                }
            };
            IntentFilter filter = new IntentFilter(activity.getPackageName() + ".lilithforum.action");
            // The application's context: the receiver outlives the activity that started the forum.
            registerNotExportedReceiver(activity.getApplicationContext(), activityReceiver, filter);
        }
    }

    // Before Android 13 a dynamic receiver is exported: the app's own signature permission (its
    // manifest declares <package>.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION) keeps other apps out.
    public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the RECEIVER_NOT_EXPORTED flag limits delivery to broadcasts from this app
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Hands the current activity to ForumConfig; does nothing without one.
     */
    public void attachToSdk() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            ForumConfig.getInstance().attachActivity(activity);
        }
    }

    public void openForum() {
        openForumPage(null, null);
    }

    public void startRedPointTimer(){
        // Any running timer is cancelled first so only one polling task exists. The new task runs
        // at once and then every 300,000 ms (five minutes) on the Timer's own background thread.
        if (refreshTimer != null) {
            stopRedPointTimer();
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runPeriodicRefresh(LilithForumManager.this);
            }
        }, 0L, 5 * 60 * 1000L);
    }

    /**
     * A cancelled Timer cannot be rescheduled, which is why startRedPointTimer always builds a new
     * one.
     */
    public void stopRedPointTimer(){
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void applyPortraitOrientation(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                return;
            }
            if (orientationListener != null && orientationListener.onInterceptOrientationRequest(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
                return;
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static int nextRetryCount(LilithForumManager manager) {
        // Post-increment: the first call returns 0 and leaves retryCount at 1.
        return manager.retryCount++;
    }

    public static void runPeriodicRefresh(LilithForumManager instance) {
        instance.refreshRedPointStatus();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Runs on the Timer thread; it reads the stored config, signs the usual query string and posts
     * it to the notifications endpoint.
     */
    private void refreshRedPointStatus() {
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
        String serverUrl = sp.getString(SP_KEY_SERVER_URL, null);
        String accessType = sp.getString(SP_KEY_ACCESS_TYPE, "");
        String gameServer = sp.getString(SP_KEY_GAME_SERVER, "");

        ForumConfig config = ForumConfig.getInstance();
        long roleId = config.roleId;
        long timestamp = System.currentTimeMillis() / 1000;

        String params = "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" + roleId + "&timestamp=" + timestamp;
        String signature = SignatureUtil.sign(params + "YOUR_SIGNATURE_SALT");
        params += "&signature=" + signature;
        String locale = config.locale;
        // The locale is appended after the signature, so it is not part of the signed text.
        params += "&locale=" + normalizeLocale(locale);
        Log.d(TAG, "refreshRedPointStatusFromServer params = " + params);
        HttpRequester.createRequest(serverUrl + "/api/v1/public/notifications", params, new IHttpCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result == null || result.isEmpty()) {
                        return;
                    }
                    Log.d(getTag(), "refreshRedPointStatusFromServer result = " + result);
                    JSONObject data = new JSONObject(result);
                    // A missing count reads as 0. The count is broadcast to the app's own package
                    // action whenever a context exists, before the red point decision.
                    int count = data.optInt("count");
                    Context context = LilithForumManager.getInstance().getAppContext();
                    if (context != null) {
                        String action = context.getPackageName() + ".lilithforum.redpoint";
                        Intent intent = new Intent(action);
                        intent.putExtra("count", count);
                        context.sendBroadcast(intent);
                    }
                    // A positive count shows the red point and stops polling, so it stays shown
                    // until something restarts the timer; zero or a negative count dismisses it
                    // and polling continues.
                    if (count > 0) {
                        ForumCallbackNotifier.getInstance().notifyRedPointShow();
                        LilithForumManager.this.stopRedPointTimer();
                    } else {
                        ForumCallbackNotifier.getInstance().notifyRedPointDismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).send();
    }

    public void addActivity(Activity activity) {
        activityRefs.add(new WeakReference<>(activity));
    }

    public void openForumPage(String url, String extInfo) {
        try {
            // The red point is dismissed and polling stopped before launching, inside a try so a
            // failure there never blocks opening; without a live activity nothing is launched.
            ForumCallbackNotifier.getInstance().notifyRedPointDismiss();
            stopRedPointTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Activity activity = getCurrentActivity();
        if (activity != null) {
            final Intent intent = new Intent(activity, LilithForumMainActivity.class);

            // ForumConfig values are copied into extras at launch time; role_id goes as a String,
            // and page_url and ext_info are added only when set, with ext_info also skipped when
            // empty.
            intent.putExtra("app_id", ForumConfig.getInstance().appId);
            intent.putExtra("app_uid", ForumConfig.getInstance().userId);
            intent.putExtra("app_token", ForumConfig.getInstance().appToken);
            intent.putExtra("role_id", "" + ForumConfig.getInstance().roleId);
            intent.putExtra("locale", ForumConfig.getInstance().locale);

            if (url != null) {
                intent.putExtra("page_url", url);
            }
            if(!TextUtils.isEmpty(extInfo)){
                intent.putExtra("ext_info", extInfo);
            }
            // startActivity always runs on the main thread: directly when already there, otherwise
            // posted to the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                activity.startActivity(intent);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(intent);
                    }
                });
            }
        }
    }

    public void finishAllActivities() {
        // Iterates a copy of activityRefs so that removeActivity calls during the loop cannot
        // disturb it; finishing and collected activities are skipped.
        for (WeakReference<Activity> ref : new ArrayList<>(activityRefs)) {
            if (ref != null) {
                Activity activity = ref.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public void removeActivity(Activity activity) {
        // Removes only the first reference to this exact instance, compared by identity; iterating
        // a copy allows removal from the list inside the loop.
        for (WeakReference<Activity> ref : new ArrayList<>(activityRefs)) {
            if (ref != null && ref.get() == activity) {
                activityRefs.remove(ref);
                break;
            }
        }
    }

    public LilithForum.OrientationRequestListener getOrientationListener() {
        return orientationListener;
    }

    public void setOrientationListener(LilithForum.OrientationRequestListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    public Context getAppContext() {
        Activity activity = getCurrentActivity();
        // Null when no live activity is held; refreshRedPointStatus then skips its count
        // broadcast.
        return activity != null ? activity.getApplicationContext() : null;
    }

    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    public void reportOnlineTime(JSONObject onlineInfo) {
        // Returns quietly without a live activity.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
        String serverUrl = sp.getString(SP_KEY_SERVER_URL, null);
        String accessType = sp.getString(SP_KEY_ACCESS_TYPE, "");
        String gameServer = sp.getString(SP_KEY_GAME_SERVER, "");

        ForumConfig config = ForumConfig.getInstance();
        long roleId = config.roleId;
        long timestamp = System.currentTimeMillis() / 1000;

        String params = "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" + roleId + "&timestamp=" + timestamp;
        // The signature covers the same query string as the other requests, but the fields
        // themselves travel in a JSON body.
        String signature = SignatureUtil.sign(params + "YOUR_SIGNATURE_SALT");

        // A null argument is replaced by a new object; otherwise the caller's onlineInfo is
        // changed in place and gains these five keys.
        if (onlineInfo == null) {
            onlineInfo = new JSONObject();
        }
        try {
            onlineInfo.put("access_type", accessType);
            onlineInfo.put("game_server", gameServer);
            onlineInfo.put("role_id", roleId);
            onlineInfo.put("timestamp", timestamp);
            onlineInfo.put("signature", signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // params now holds the JSON text, so the query string served only as the signed input.
        params = onlineInfo.toString();
        HttpRequester.createRequest(serverUrl + "/api/v1/public/oss_logs", params, new IHttpCallback() {
            @Override
            public void onResponse(String result) {
                Log.d("report online time:", result);
            }
        }).sendJson();
    }

    // Falls back to the language part when only that is supported
    private String normalizeLocale(String locale) {
        // An exact match stops the search with the locale unchanged; otherwise the first listed
        // language part wins. en_US becomes en when the loop reaches en, zh_HK stays zh_HK because
        // only zh_CN and zh_TW are listed, and unlisted tags are returned as given.
        for (String supportedLocale : supportedLocales) {
            if (supportedLocale.equals(locale)) {
                break;
            }
            String[] localeArray = locale.split("_");
            if (localeArray.length > 0 && supportedLocale.equals(localeArray[0])) {
                locale = localeArray[0];
                break;
            }
        }
        return locale;
    }

    public void setCallback(LLFCallback callback) {
        this.callback = callback;
    }

    public void notifyCallback(int type, String extra) {
        // Events are dropped while no callback is set.
        if (callback != null) {
            callback.callback(type, extra);
        }
    }
}
