/*
 * Three client choices: every client, the SDK debug one or the game debug one.
 */
package com.galnotra.sdk.logalihelper.contant;

/**
 * log上报client类型
 */
public enum LogType {
    LOGGER_ALL,
    LOGGER_SDK_DEBUG,
    LOGGER_GAME_DEBUG
}
