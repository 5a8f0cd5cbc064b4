/*
 * Holds the app's identity values for log reports. The six-argument constructor sets appId,
 * gameID, sdkVersion, envId, packageName and lang. Of the rest, channelId, channelName and
 * installId stay empty, the host list stays empty, and prodState stays true.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息
 */
public class AppInfo {
    private String appId = "";
    private String channelId = "";
    private String channelName = "";
    private String envId = "";
    private String gameID = "";
    private String installId = "";
    private String lang = "";
    private String packageName = "";
    private String sdkVersion = "";
    private List<String> urlHostList = new ArrayList<>();
    private boolean prodState = true;

    public AppInfo() {
    }

    /** The app's values, as the SDK takes them when it gets its context (LilithSDK.init). */
    public AppInfo(String appId, String gameID, String sdkVersion, String envId, String packageName, String lang) {
        // The arguments come in a different order from the fields, with sdkVersion third and envId
        // fourth.
        this.appId = appId;
        this.gameID = gameID;
        this.sdkVersion = sdkVersion;
        this.envId = envId;
        this.packageName = packageName;
        this.lang = lang;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getEnvId() {
        return envId;
    }

    public String getGameID() {
        return gameID;
    }

    public String getInstallId() {
        return installId;
    }

    public String getLang() {
        return lang;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Returns the held list itself, so a caller's additions show up in this object.
     */
    public List<String> getUrlHostList() {
        return urlHostList;
    }

    public boolean isProdState() {
        return prodState;
    }
}
