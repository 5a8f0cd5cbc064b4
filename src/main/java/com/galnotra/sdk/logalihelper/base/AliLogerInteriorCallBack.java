/*
 * Reports one outcome of a log upload, success or failure, with no further data.
 */
package com.galnotra.sdk.logalihelper.base;

/**
 * 上报结果回调
 */
public interface AliLogerInteriorCallBack {
    void onSuccess();

    void onFailure();
}
