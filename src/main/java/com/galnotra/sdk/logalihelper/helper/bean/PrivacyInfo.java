/*
 * Holds device and advertising identifiers as text, each empty until set. Only adid, afid and
 * cloudAndroidId have setters here; the rest are read through getters and start empty.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

/**
 * 隐私相关设备标识
 */
public class PrivacyInfo {
    private String adid = "";
    private String afid = "";
    private String androidId = "";
    private String cloudAndroidId = "";
    private String deviceAbi = "";
    private String drmId = "";
    private String googleAdId = "";
    private String imei = "";
    private String imsi = "";
    private String mac = "";

    public String getAdid() {
        return adid;
    }

    /**
     * The value is stored as given, so after a null argument getAdid returns null.
     */
    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAfid() {
        return afid;
    }

    public void setAfid(String afid) {
        this.afid = afid;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setCloudAndroidId(String cloudAndroidId) {
        this.cloudAndroidId = cloudAndroidId;
    }

    public String getDeviceAbi() {
        return deviceAbi;
    }

    public String getDrmId() {
        return drmId;
    }

    public String getGoogleAdId() {
        return googleAdId;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMac() {
        return mac;
    }
}
