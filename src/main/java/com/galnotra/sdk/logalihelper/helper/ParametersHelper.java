/*
 * Keeps the logging system's business parameters in one lazily created, process-wide instance and
 * exposes them through flat getters. Each getter delegates to one of five beans: privacy, app,
 * device, user or config. The app, privacy and config beans are swapped out whole by their init
 * methods. The device and user beans are final and are filled in place, so a reference to either
 * one stays current. The init methods return this so calls can be chained.
 */
package com.galnotra.sdk.logalihelper.helper;

import com.galnotra.sdk.logalihelper.helper.bean.AppInfo;
import com.galnotra.sdk.logalihelper.helper.bean.ConfigInfo;
import com.galnotra.sdk.logalihelper.helper.bean.DeviceInfo;
import com.galnotra.sdk.logalihelper.helper.bean.PrivacyInfo;
import com.galnotra.sdk.logalihelper.helper.bean.UserInfo;

import java.util.List;

/**
 * 日志系统业务参数管理
 */
public class ParametersHelper {

    /**
     * Volatile is what makes the double-checked locking in getInstance work: without it, another
     * thread could see the reference before the constructor's field writes.
     */
    public volatile static ParametersHelper sInstance;

    /**
     * Non-final because initPrivacyInfo replaces the whole bean; every privacy getter and setter
     * goes to whichever object was set last.
     */
    public PrivacyInfo privacyInfo = new PrivacyInfo();
    public AppInfo appInfo = new AppInfo();
    /**
     * Final, so initDeviceInfo fills this same object instead of replacing it.
     */
    public final DeviceInfo deviceInfo = new DeviceInfo();
    public final UserInfo userInfo = new UserInfo();
    // SDK配置信息
    public ConfigInfo configInfo = new ConfigInfo();

    /**
     * The outer check skips locking once the instance exists. The inner check, made under the
     * class lock, stops two threads that both saw null from each building an instance.
     */
    public static ParametersHelper getInstance() {
        if (sInstance == null) {
            synchronized (ParametersHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParametersHelper();
                }
            }
        }
        return sInstance;
    }

    public String getAdid() {
        return privacyInfo.getAdid();
    }

    public String getAfid() {
        return privacyInfo.getAfid();
    }

    public String getAndroidId() {
        return privacyInfo.getAndroidId();
    }

    public String getAppId() {
        return appInfo.getAppId();
    }

    public String getChannelId() {
        return appInfo.getChannelId();
    }

    public String getChannelName() {
        return appInfo.getChannelName();
    }

    public String getDeviceAbi() {
        return privacyInfo.getDeviceAbi();
    }

    public String getDrmId() {
        return privacyInfo.getDrmId();
    }

    public String getEnvId() {
        return appInfo.getEnvId();
    }

    /**
     * AliLogerLocalParmsCenter checks this together with its own game switch before it builds the
     * game debug producer, so a config set later only matters on the next create call.
     */
    public boolean getGameDebugLogStoreEnable() {
        return configInfo.isGameDebugLogSwitch();
    }

    public String getGameId() {
        return appInfo.getGameID();
    }

    public String getGmOpenId() {
        return userInfo.getGmOpenId();
    }


    /**
     * Google广告ID
     */
    public String getGoogleAdId() {
        return privacyInfo.getGoogleAdId();
    }

    public String getGpuModel() {
        return deviceInfo.getGpuModel();
    }

    public String getImei() {
        return privacyInfo.getImei();
    }

    public String getImsi() {
        return privacyInfo.getImsi();
    }

    public String getInstallId() {
        return appInfo.getInstallId();
    }

    public String getLang() {
        return appInfo.getLang();
    }

    public String getMac() {
        return privacyInfo.getMac();
    }

    public String getOpenId() {
        return userInfo.getOpenId();
    }

    public String getPackageName() {
        return appInfo.getPackageName();
    }

    public String getRoleId() {
        return userInfo.getRoleId();
    }

    /**
     * Read by AliLogerLocalParmsCenter before it builds the SDK error producer; changing it does
     * not remove a client that already exists.
     */
    public boolean getSdkErrorLogStoreEnable() {
        return configInfo.isSdkErrorLogSwitch();
    }

    public String getSdkVersion() {
        return appInfo.getSdkVersion();
    }

    public String getServerId() {
        return userInfo.getServerId();
    }

    public String getSocModel() {
        return deviceInfo.getSocModel();
    }

    public List<String> getUrlHostList() {
        return appInfo.getUrlHostList();
    }

    /**
     * The bean is replaced, not merged: fields that the new bean lacks are lost. A null argument
     * makes every app getter, and toString, throw NullPointerException.
     */
    public ParametersHelper initAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public ParametersHelper initConfigInfo(ConfigInfo configInfo) {
        this.configInfo = configInfo;
        return this;
    }

    /**
     * Unlike app info, device data is written into the existing final bean through its init
     * method.
     */
    public ParametersHelper initDeviceInfo(String model, String board) {
        deviceInfo.init(model, board);
        return this;
    }


    public ParametersHelper initPrivacyInfo(PrivacyInfo privacyInfo) {
        this.privacyInfo = privacyInfo;
        return this;
    }

    /**
     * Argument order is openId, roleId, serverId, gmOpenId;
     * AliLogerLocalParmsCenter.setSLSUserInfo takes gmOpenId second and reorders when it forwards.
     */
    public ParametersHelper initUserInfo(String openId, String roleId, String serverId, String gmOpenId) {
        userInfo.init(openId, roleId, serverId, gmOpenId);
        return this;
    }

    public boolean isProdState() {
        return appInfo.isProdState();
    }

    /**
     * Prints the value, then stores it in the current privacy bean; if initPrivacyInfo later swaps
     * the bean, this value is not carried over.
     */
    public void setAdid(String adid) {
        System.out.println("ad_id = " + adid);
        privacyInfo.setAdid(adid);
    }

    public void setAfid(String afid) {
        System.out.println("af_id = " + afid);
        privacyInfo.setAfid(afid);
    }

    /**
     * No getter in this class reads this value back, and toString leaves it out.
     */
    public void setCloudAndroidId(String cloudAndroidId) {
        privacyInfo.setCloudAndroidId(cloudAndroidId);
    }

    @Override
    public String toString() {
        // Built from the getters at call time, so it reflects whichever beans are current and
        // includes device identifiers such as imei, mac and imsi.
        return "ParametersHelper{" +
                "gameID='" + getGameId() + '\'' +
                ", version='" + getSdkVersion() + '\'' +
                ", adid='" + getAdid() + '\'' +
                ", packageName='" + getPackageName() + '\'' +
                ", appId='" + getAppId() + '\'' +
                ", envId='" + getEnvId() + '\'' +
                ", channelName='" + getChannelName() + '\'' +
                ", channelId='" + getChannelId() + '\'' +
                ", installId='" + getInstallId() + '\'' +
                ", openId='" + getOpenId() + '\'' +
                ", roleId='" + getRoleId() + '\'' +
                ", serverId='" + getServerId() + '\'' +
                ", socModel='" + getSocModel() + '\'' +
                ", gpuModel='" + getGpuModel() + '\'' +
                ", androidId='" + getAndroidId() + '\'' +
                ", imei='" + getImei() + '\'' +
                ", mac='" + getMac() + '\'' +
                ", googleAid='" + getGoogleAdId() + '\'' +
                ", drmId='" + getDrmId() + '\'' +
                ", deviceAbi='" + getDeviceAbi() + '\'' +
                ", lang='" + getLang() + '\'' +
                ", imsi='" + getImsi() + '\'' +
                ", isProdState=" + isProdState() +
                ", urlHostList=" + getUrlHostList() +
                ", gmOpenId='" + getGmOpenId() + '\'' +
                '}';
    }

}
