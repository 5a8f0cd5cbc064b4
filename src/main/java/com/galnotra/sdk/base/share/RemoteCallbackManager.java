/*
 * Stores one callback per key; registering an existing key replaces the earlier callback.
 * callbackRemote removes the callback under the lock and calls it outside it, so each callback
 * runs at most once and an unknown or already answered key does nothing.
 */
package com.galnotra.sdk.base.share;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers the callbacks that a caller registered under a key when it asked an SDK screen for an
 * action (extra action_callback_key); each callback is answered once.
 */
public class RemoteCallbackManager {
    private static final RemoteCallbackManager INSTANCE = new RemoteCallbackManager();

    public interface RemoteCallback {
        void onResult(boolean success, int errCode, Bundle info);
    }

    private final Map<String, RemoteCallback> callbacks = new HashMap<>();

    public static RemoteCallbackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String key, RemoteCallback callback) {
        callbacks.put(key, callback);
    }

    public void callbackRemote(String key, boolean success, int errCode, Bundle info) {
        RemoteCallback callback;
        synchronized (this) {
            callback = callbacks.remove(key);
        }
        if (callback != null) {
            // Runs on the reporting thread, outside the lock, so a callback can register another
            // one without blocking.
            callback.onResult(success, errCode, info);
        }
    }
}
