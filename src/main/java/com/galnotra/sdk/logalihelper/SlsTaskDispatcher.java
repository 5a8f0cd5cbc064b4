/*
 * Runs each SLSReportFunction on one shared worker thread, one at a time, in the order execute was
 * called.
 */
package com.galnotra.sdk.logalihelper;

import com.galnotra.sdk.logalihelper.logInterface.SLSReportFunction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * log上报单线程异步执行，按提交顺序
 */
public enum SlsTaskDispatcher {
    INSTANCE;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "sls-report");
        // As a daemon thread, it does not keep the process from exiting while reports are still
        // queued.
        thread.setDaemon(true);
        return thread;
    });

    public void execute(SLSReportFunction reportFunction) {
        executor.execute(reportFunction::report);
    }
}
