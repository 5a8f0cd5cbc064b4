/*
 * One static handler on the main looper is shared by all instances, so a post from any thread runs
 * on the UI thread. Each ThreadManager also owns a cached pool, which starts threads as needed and
 * reuses idle ones.
 */
package com.galnotra.sdk.base.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's threads: the UI thread's handler and a pool for short background tasks.
 */
public class ThreadManager {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private final ExecutorService shortTaskExecutor = Executors.newCachedThreadPool();

    public static Handler getUIHandler() {
        return UI_HANDLER;
    }

    public ExecutorService getShortTaskExecutor() {
        return shortTaskExecutor;
    }
}
