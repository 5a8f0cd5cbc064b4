/*
 * Sends SDK server commands over OkHttp and hands each reply to a ResultListener. post resolves
 * the cmd through PATHS and the configured server URL, then delegates to postUrl. postUrl builds a
 * form or JSON body, queues the call and parses the reply on a background thread. Every failure,
 * from an unknown cmd to an unreadable body, reaches the listener once as success false, code -1
 * and null data.
 */
package com.galnotra.sdk.base.network;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.httpkit.OkHttpDefaults;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts SDK server commands. Each cmd has a path under the server base URL (setting
 * lilith_sdk_server_url). The reply is {"code": int, "msg": string, "data": object}; code 0 is
 * success. Network and parse failures give code -1.
 */
public class HttpsEngine {
    private static final String TAG = "HttpsEngine";
    private static final HttpsEngine INSTANCE = new HttpsEngine();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Only cmds listed here can go through post; any other gets code -1 without a request.
     */
    private static final Map<Integer, String> PATHS = new HashMap<>();

    static {
        PATHS.put(7, "v1/account/bind");
        PATHS.put(201, "v1/account/login");
        PATHS.put(202, "v1/account/auto_login");
        PATHS.put(203, "v1/account/email/code");
        PATHS.put(204, "v1/account/password/reset");
        PATHS.put(205, "v1/account/password/set");
        PATHS.put(41, "v1/pay/contract/query");
        PATHS.put(42, "v1/pay/contract/sign");
        PATHS.put(43, "v1/pay/contract/unsign");
        PATHS.put(315, "v1/pay/pre_check");
        PATHS.put(316, "v1/account/real_name");
        PATHS.put(320, "v1/account/pgs/link");
        PATHS.put(321, "v1/account/pgs/unlink");
        PATHS.put(325, "v1/pay/google/order_id");
        PATHS.put(326, "v1/pay/google/purchase_type");
        PATHS.put(327, "v1/pay/google/deliver");
        PATHS.put(328, "v1/pay/google/confirm");
        PATHS.put(340, "v1/account/activate");
        PATHS.put(360, "v1/account/steam/login_url");
        PATHS.put(361, "v1/account/twitter/request_token");
        PATHS.put(362, "v1/account/twitter/user");
        PATHS.put(607, "v1/pay/pre_scan");
        PATHS.put(608, "v1/pay/order_status");
    }

    /**
     * post and postUrl send params as given; the common fields are added only when a caller runs
     * them through this wrapper first.
     */
    private final RequestParamsWrapper requestParamsWrapper = new RequestParamsWrapper();

    public interface ResultListener {
        /**
         * isSuccess is code == 0; data is the reply's data object, or null when absent or not an
         * object; rawData is the whole parsed reply.
         */
        void onResult(boolean isSuccess, int code, JSONObject data, JSONObject rawData);
    }

    public static HttpsEngine getInstance() {
        return INSTANCE;
    }

    public RequestParamsWrapper getRequestParamsWrapper() {
        return requestParamsWrapper;
    }

    /**
     * Posts params as a form, or as a JSON object when asJson; the listener runs on an OkHttp thread.
     */
    public void post(int cmd, Map<String, String> params, boolean asJson, final ResultListener listener) {
        String path = PATHS.get(cmd);
        if (path == null) {
            LLog.re(TAG, "no path for cmd " + cmd);
            listener.onResult(false, -1, null, null);
            return;
        }
        postUrl(SDKConfig.INSTANCE.getConfigParams().getServerUrl() + path, params, asJson, listener);
    }

    /**
     * Posts to a full URL (e.g. a setting's), the way post does to a cmd's path.
     */
    public void postUrl(final String url, Map<String, String> params, boolean asJson, final ResultListener listener) {
        RequestBody body;
        if (asJson) {
            body = RequestBody.create(new JSONObject(params).toString(), JSON);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // a null value is not sent
                if (e.getValue() != null) form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        Request request;
        try {
            request = new Request.Builder()
                    .url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            // no SDK context yet, or a bad lilith_sdk_server_url
            LLog.re(TAG, url + " bad url: " + e);
            // Like an unknown cmd, an unusable URL is answered at once on the caller's thread,
            // before any network call.
            listener.onResult(false, -1, null, null);
            return;
        }
        // enqueue returns at once; the listener runs later on an OkHttp thread, so it must switch
        // threads itself before touching UI.
        OkHttpDefaults.INSTANCE.defaultClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LLog.re(TAG, url + " failed: " + e);
                listener.onResult(false, -1, null, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject raw;
                try {
                    raw = new JSONObject(response.body().string());
                } catch (Exception e) {
                    LLog.re(TAG, url + " bad reply: " + e);
                    listener.onResult(false, -1, null, null);
                    return;
                } finally {
                    // Closes the response whether parsing failed or not; on success this happens
                    // before the listener is called.
                    response.close();
                }
                // The HTTP status is not checked; only the body decides. A missing or non-numeric
                // code counts as -1, so {"code":3} fails with code 3 and null data.
                int code = raw.optInt("code", -1);
                listener.onResult(code == 0, code, raw.optJSONObject("data"), raw);
            }
        });
    }
}
