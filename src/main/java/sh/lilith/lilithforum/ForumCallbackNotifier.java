/*
 * Relays forum events (red point show and dismiss, forum open and close) to two listeners: the
 * native side through JniBridge.notifyNative, and the Java callback held by LilithForumManager
 * through notifyCallback. Every event carries the same empty JSON object "{}" as its payload. The
 * native call happens only when libraryLoaded is true, and the Java callback fires in every case.
 * The open event never goes to the native side.
 */
package sh.lilith.lilithforum;

import android.util.Log;

import sh.lilith.lilithforum.jni.JniBridge;

public class ForumCallbackNotifier {

    public static final int TYPE_RED_POINT_SHOW = 1;
    public static final int TYPE_RED_POINT_DISMISS = 2;
    public static final int TYPE_FORUM_OPEN = 3;
    public static final int TYPE_FORUM_CLOSED = 4;

    public static final String TAG = "i";

    /**
     * Created lazily by getInstance, which checks for null again inside the class lock so that two
     * threads racing on the first call build only one object.
     */
    public static ForumCallbackNotifier instance = null;

    /**
     * Starts false; while it is false, each native-bound notify method logs an error instead of
     * calling JniBridge.
     */
    public boolean libraryLoaded = false;

    public static ForumCallbackNotifier getInstance() {
        if (instance == null) {
            synchronized (ForumCallbackNotifier.class) {
                if (instance == null) {
                    instance = new ForumCallbackNotifier();
                }
            }
        }
        return instance;
    }

    public void notifyForumClosed() {
        Log.d(TAG, "ForumSDK kLilithForumCallbackDataTypeForumClosed called");
        if (libraryLoaded) {
            JniBridge.notifyNative(TYPE_FORUM_CLOSED, "{}");
        } else {
            Log.e(TAG, "====== Failed load.so =====");
        }
        LilithForumManager.getInstance().notifyCallback(TYPE_FORUM_CLOSED, "{}");
    }

    public void notifyForumOpen() {
        Log.d(TAG, "ForumSDK kLilithForumCallbackDataTypeForumOpen called");
        LilithForumManager.getInstance().notifyCallback(TYPE_FORUM_OPEN, "{}");
    }

    public void notifyRedPointDismiss() {
        Log.d(TAG, "ForumSDK kLilithForumCallbackDataTypeRedPointDismiss called");
        if (libraryLoaded) {
            JniBridge.notifyNative(TYPE_RED_POINT_DISMISS, "{}");
        } else {
            Log.e(TAG, "====== Failed load.so =====");
        }
        LilithForumManager.getInstance().notifyCallback(TYPE_RED_POINT_DISMISS, "{}");
    }

    public void notifyRedPointShow() {
        Log.d(TAG, "ForumSDK kLilithForumCallbackDataTypeRedPointShow called");
        if (libraryLoaded) {
            JniBridge.notifyNative(TYPE_RED_POINT_SHOW, "{}");
        } else {
            Log.e(TAG, "====== Failed load.so =====");
        }
        LilithForumManager.getInstance().notifyCallback(TYPE_RED_POINT_SHOW, "{}");
    }
}
