/*
 * One report job; SlsTaskDispatcher calls report on its worker thread.
 */
package com.galnotra.sdk.logalihelper.logInterface;

/**
 * 一次异步上报
 */
public interface SLSReportFunction {
    void report();
}
