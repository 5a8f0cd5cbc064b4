/*
 * Public entry for the game. Its static block loads the native lilithforum library and records
 * success or failure in ForumCallbackNotifier, and its methods forward to LilithForumManager and
 * ForumConfig. The expected order is init with the game activity, then login, then show or
 * showPage. login reads the current activity that init stored to choose the environment flag.
 */
package sh.lilith.lilithforum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import sh.lilith.lilithforum.jni.JniBridge;

public class LilithForum {
    public static final int ORIENTATION_ALL = 6;
    public static final int ORIENTATION_LANDSCAPE = 5;
    public static final int ORIENTATION_LANDSCAPE_LEFT = 3;
    public static final int ORIENTATION_LANDSCAPE_RIGHT = 4;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_PORTRAIT_UPSIDEDOWN = 2;

    static {
        try {
            // The UnsatisfiedLinkError is caught so the class still loads on devices without the
            // library. initJNI runs only after a successful load.
            System.loadLibrary("lilithforum");
            JniBridge.initJNI();
            ForumCallbackNotifier.getInstance().libraryLoaded = true;
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            Log.w("LilithForum", "Failed to load lilithforum.so " + unsatisfiedLinkError);
            ForumCallbackNotifier.getInstance().libraryLoaded = false;
        }
    }

    public static void hide() {
        LilithForumManager.getInstance().finishAllActivities();
    }

    public static void init(Activity activity) {
        LilithForumManager.getInstance().setCurrentActivity(activity);
        LilithForumManager.getInstance().registerActionReceiver();
    }

    public static void login(String envId, String appId, String userId, String appToken, long roleId, String locale) {
        ForumConfig.getInstance().envId = envId;
        ForumConfig.getInstance().appId = appId;
        ForumConfig.getInstance().userId = userId;
        ForumConfig.getInstance().appToken = appToken;
        ForumConfig.getInstance().roleId = roleId;
        ForumConfig.getInstance().locale = locale;
        // Reads the lilith_sdk_forum_is_far_light boolean resource, with false passed as the
        // default. The flag picks between the two environment URLs.
        ForumConfig.getInstance().isFarLight = AppUtils.getBooleanResource(LilithForumManager.getInstance().getCurrentActivity(), "lilith_sdk_forum_is_far_light", false);
        LilithForumManager.getInstance().attachToSdk();
        // The config fields above are set first, so attaching and the server config fetch see this
        // login's values. The saved version and the login broadcast follow.
        LilithForumManager.getInstance().fetchServerConfig();
        saveSharedPreference();
        sendBroadcast();
    }

    public static void saveSharedPreference() {
        Context appContext = LilithForumManager.getInstance().getAppContext();
        // The prefs file is named "<package>.lilithforum" and stores versionCode under "version";
        // apply writes it asynchronously.
        SharedPreferences.Editor edit = appContext.getSharedPreferences(appContext.getPackageName() + ".lilithforum", Context.MODE_PRIVATE).edit();
        edit.putInt("version", SdkVersion.versionCode);
        edit.apply();
    }

    public static void sendBroadcast() {
        Context appContext = LilithForumManager.getInstance().getAppContext();
        String packageName = appContext.getPackageName();
        // Receivers of "<package>.lilithforum.login" learn that a login happened; the intent
        // carries no extras.
        appContext.sendBroadcast(new Intent(packageName + ".lilithforum.login"));
    }

    public static void setCallback(LLFCallback callback) {
        LilithForumManager.getInstance().setCallback(callback);
    }

    public static void setOrientationRequestListener(OrientationRequestListener listener) {
        LilithForumManager.getInstance().setOrientationListener(listener);
    }

    public static void show() {
        LilithForumManager.getInstance().openForum();
    }

    public static void showPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            // An empty or null url is ignored without logging, unlike in showWithExt.
            LilithForumManager.getInstance().openForumPage(url, null);
        }
    }

    public static void showWithExt(String extInfo) {
        if (TextUtils.isEmpty(extInfo)) {
            Log.e("LilithForum", "showWithExt parm error");
            return;
        }
        // The ext text is trimmed and Base64-encoded before it reaches the page, and this overload
        // passes a null url.
        LilithForumManager.getInstance().openForumPage(null, AppUtils.base64Encode(extInfo.trim()));
    }

    public static void showWithExt(String url, String extInfo) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(extInfo)) {
            Log.e("LilithForum", "showWithExt parm error");
        } else {
            LilithForumManager.getInstance().openForumPage(url, AppUtils.base64Encode(extInfo.trim()));
        }
    }

    public interface OrientationRequestListener {
        boolean onInterceptOrientationRequest(int orientation);
    }
}
