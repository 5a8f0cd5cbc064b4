/*
 * Runs work either on a shared cached thread pool in the background or as a post to the main
 * looper.
 */
package sh.lilith.lilithforum;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so blocking jobs such as
     * uploads do not queue behind each other.
     */
    public static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    // Always posts, so work queued from the main thread runs after the current message.
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
