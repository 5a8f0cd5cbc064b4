/*
 * Holds the switch for SDK error log reports and the switch for game debug log reports.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

/**
 * SDK配置信息：远端log开关
 */
public class ConfigInfo {
    // SDK错误日志默认上报，游戏调试日志默认关闭
    private boolean sdkErrorLogSwitch = true;
    private boolean gameDebugLogSwitch = false;

    public boolean isGameDebugLogSwitch() {
        return gameDebugLogSwitch;
    }

    public boolean isSdkErrorLogSwitch() {
        return sdkErrorLogSwitch;
    }
}
