/*
 * Gives SDK code one process-wide access point: getInstance returns a single runtime that owns a
 * ThreadManager and passes context, settings and region on to SDKConfig. The init methods copy
 * values from the server's parkway and report replies into a ConfigParams, where they win over the
 * app's resource settings of the same name. Observer registration goes to the internal
 * Observables; unlike BaseActivity.addObserver, nothing here removes an observer later.
 */
package com.galnotra.sdk.base;

import android.content.Context;

import com.galnotra.sdk.base.config.ConfigParams;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.common.constant.ConfigConstants;
import com.galnotra.sdk.core.bean.ParkWayInfo;
import com.galnotra.sdk.core.bean.ReportJsonInfo;

import java.util.Map;

/**
 * Runtime state shared by the SDK: its context, settings, threads and observers.
 */
public class SDKRuntime {
    /** Setting the parkway config fills: the user agreement's current EULA version. */
    public static final String KEY_EULA_VERSION = "lilith_sdk_eula_version";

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

    /** The settings the parkway switches are written to (the same as getConfigParmsInfo). */
    public ConfigParams getWritableConfigInfo() {
        return SDKConfig.INSTANCE.getConfigParams();
    }

    public void initParkWaySwitch(ConfigParams config, ParkWayInfo parkWayInfo) {
        // Each switch is stored under its own name, so later bool(name) reads return the server's
        // value instead of the resource; a false switch hides a true bool resource of the same
        // name.
        for (Map.Entry<String, Boolean> e : parkWayInfo.getSwitches().entrySet()) {
            config.put(e.getKey(), e.getValue());
        }
    }

    public void initConfigInfo(ConfigParams config, ParkWayInfo parkWayInfo) {
        // The value must not be null: ConfigParams.put has a non-null Kotlin parameter and a
        // ConcurrentHashMap rejects null, so a null version throws a NullPointerException.
        config.put(KEY_EULA_VERSION, parkWayInfo.getEulaVersion());
    }

    public void initReportJsonInfo(ConfigParams config, ReportJsonInfo reportJsonInfo) {
        // Read back through ConfigParams.slsLogLevel, which uses the value only when it is an Int;
        // any other type falls back to the resource or to Log.INFO.
        config.put(ConfigConstants.KEY_INFO_SDK_REPORT_LOG_LEVEL, reportJsonInfo.getLogLevel());
    }

    /** Sets up the region's outside services: the mobile operators' one-key login is domestic only. */
    public void initDependencies(boolean foreign) {
        DependencyManager.getInstance().initOneKeyLogin(getApplicationContext(), foreign);
    }

    public void addObserver(BaseObserver observer) {
        // Registers with priority 0; the observer stays until deleteObserver is called.
        addObserver(observer, 0);
    }

    public void addObserver(BaseObserver observer, int priority) {
        Observables.getInternal().addObserver(observer, priority);
    }

    public void deleteObserver(BaseObserver observer) {
        Observables.getInternal().deleteObserver(observer);
    }
}
