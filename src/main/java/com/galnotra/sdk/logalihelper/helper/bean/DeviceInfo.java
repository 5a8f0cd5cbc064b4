/*
 * Holds two hardware names; init stores its model argument as gpuModel and board as socModel, and
 * both are empty before init.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

/**
 * 设备信息
 */
public class DeviceInfo {
    private String gpuModel = "";
    private String socModel = "";

    public void init(String model, String board) {
        this.gpuModel = model;
        this.socModel = board;
    }

    public String getGpuModel() {
        return gpuModel;
    }

    public String getSocModel() {
        return socModel;
    }
}
