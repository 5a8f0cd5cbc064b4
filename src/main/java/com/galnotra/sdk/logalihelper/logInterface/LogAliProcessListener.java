package com.galnotra.sdk.logalihelper.logInterface;

/**
 * log处理监听
 */
public interface LogAliProcessListener {
}
