package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;

import com.aliyun.sls.android.producer.LogProducerConfig;

import java.io.File;

/**
 * producer公共配置：发送失败的log缓存到本地文件
 */
public class LogConfigSettingHelper {
    private static final LogConfigSettingHelper sInstance = new LogConfigSettingHelper();

    public static LogConfigSettingHelper getInstance() {
        return sInstance;
    }

    /**
     * Changes and returns the same config, with persistence on and the file at
     * filesDir/cacheName.dat. For example, cacheName sdk gives sdk.dat, and producers given the
     * same cacheName share one file.
     */
    public LogProducerConfig commonConfig(Context context, LogProducerConfig config, String cacheName) {
        config.setPersistent(1);
        config.setPersistentFilePath(new File(context.getFilesDir(), cacheName + ".dat").getPath());
        return config;
    }
}
