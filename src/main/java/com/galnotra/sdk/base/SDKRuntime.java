package com.galnotra.sdk.base;

import android.content.Context;

import com.galnotra.sdk.base.config.ConfigParams;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;

/**
 * Runtime state shared by the SDK: its context, settings, threads and observers.
 */
public class SDKRuntime {
    private static final SDKRuntime INSTANCE = new SDKRuntime();

    private final ThreadManager threadManager = new ThreadManager();

    public static SDKRuntime getInstance() {
        return INSTANCE;
    }

    public ThreadManager getThreadManager() {
        return threadManager;
    }

    public Context getApplicationContext() {
        return SDKConfig.INSTANCE.getContext();
    }

    public ConfigParams getConfigParmsInfo() {
        return SDKConfig.INSTANCE.getConfigParams();
    }

    public boolean isForeign() {
        return SDKConfig.INSTANCE.isForeign();
    }

    public void addObserver(BaseObserver observer) {
        addObserver(observer, 0);
    }

    public void addObserver(BaseObserver observer, int priority) {
        Observables.getInternal().addObserver(observer, priority);
    }

    public void deleteObserver(BaseObserver observer) {
        Observables.getInternal().deleteObserver(observer);
    }
}
