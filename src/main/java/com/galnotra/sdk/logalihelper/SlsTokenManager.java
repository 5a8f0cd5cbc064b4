/*
 * Asks the SDK server for SLS credentials using the app id and the center's app uid and token, and
 * hands the answer to AliLogerLocalParmsCenter. refreshToken marks the center as requesting and
 * sends the form without waiting. Every path, failure included, ends in finish, which stores the
 * result and clears the mark.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.httpkit.OkHttpDefaults;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 向SDK服务器请求SLS的STS凭证，成功后刷新各producer配置
 */
public class SlsTokenManager {
    /**
     * The field is volatile and the null check repeats inside the lock, so only one instance is
     * made and other threads see it fully built.
     */
    private static volatile SlsTokenManager sInstance;
    public static SlsTokenManager getInstance() {
        if (sInstance == null) {
            synchronized (SlsTokenManager.class) {
                if (sInstance == null) {
                    sInstance = new SlsTokenManager();
                }
            }
        }
        return sInstance;
    }

    // 异步请求，请求期间标记requesting，结束后标记是否成功
    public void refreshToken(Context context) {
        AliLogerLocalParmsCenter center = AliLogerLocalParmsCenter.getInstance();
        // Set before anything can fail; each exit below goes through finish, which clears it.
        center.setRefreshTokenRequesting(true);
        try {
            FormBody body = new FormBody.Builder()
                    .add("app_id", String.valueOf(SDKConfig.INSTANCE.getConfigParams().getAppId()))
                    .add("app_uid", String.valueOf(center.getAppUid()))
                    .add("app_token", String.valueOf(center.getAppToken()))
                    .build();
            Request request = new Request.Builder()
                    .url(SDKConfig.INSTANCE.getConfigParams().getServerUrl() + "sls/token")
                    .post(body)
                    .build();
            // enqueue returns at once, and the callback runs later on an OkHttp thread rather than
            // the caller's.
            OkHttpDefaults.INSTANCE.defaultClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    finish(center, null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    SLSCallbackInfo info = null;
                    try (ResponseBody responseBody = response.body()) {
                        JSONObject json = new JSONObject(responseBody.string());
                        // A missing code reads as -1, so only an explicit 0 counts; any parse
                        // error leaves info null.
                        if (json.optInt("code", -1) == 0) {
                            info = new SLSCallbackInfo(json.getJSONObject("data"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish(center, info);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or enqueuing the request, such as a malformed server URL,
            // ends the same way as a network failure.
            finish(center, null);
        }
    }

    private void finish(AliLogerLocalParmsCenter center, SLSCallbackInfo info) {
        // A null info marks the refresh as failed, and requesting is cleared only after the config
        // and the success flag are updated.
        center.refreshConfigToken(info);
        center.setRefreshTokenSucceed(info != null);
        center.setRefreshTokenRequesting(false);
    }
}
