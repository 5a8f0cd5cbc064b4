/*
 * Routes every log call to logcat and a subset into SLS uploads. The public methods pick a
 * priority and an event name. The four-argument upload wraps the message as a msg field. The
 * five-argument upload drops anything below the SLS level, makes sure the producer is started, and
 * stamps the shared app, game, user, role and server fields. It then sends errors and other lines
 * to separate interior logs. The debug flag and the SLS level are volatile, so a change from any
 * thread takes effect on the next call.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerException;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK log: every line goes to logcat; error, trace and event lines (and debug lines in debug mode)
 * are also uploaded through the SLS log pipeline when their level reaches the SLS log level.
 */
public class LLog {
    /**
     * Only d reads it. It is off by default, so debug lines stay in logcat.
     */
    private static volatile boolean sDebug = false;
    // android.util.Log priority: uploads below it are dropped
    private static volatile int sSLSLogLevel = Log.INFO;

    /**
     * Also starts the SLS producer with this context.
     */
    public static void setDebug(Context context, boolean debug) {
        sDebug = debug;
        start(context);
    }

    // Starts the SLS clients without credentials: the first send fails, keeps the log in the
    // producer cache and makes AliLogerLocalParmsCenter fetch them through SlsTokenManager.
    private static synchronized void start(Context context) {
        AliLogerLocalParmsCenter center = AliLogerLocalParmsCenter.getInstance();
        // An existing center context means the producer is already set up, so the setup runs only
        // once. A null context returns early, and a later call tries again.
        if (context == null || center.mContext != null) {
            return;
        }
        try {
            center.initInteriorDycClient(context.getApplicationContext(), "game", null);
        } catch (LogProducerException e) {
            Log.e("LLog", "init sls producer fail", e);
        }
    }

    public static void setSLSLogLevel(int level) {
        sSLSLogLevel = level;
    }

    public static void d(String tag, String msg) {
        // Even in debug mode, the default INFO level drops this upload: Log.DEBUG (3) is below
        // Log.INFO (4). Debug lines are uploaded only after setSLSLogLevel(Log.DEBUG).
        Log.d(tag, String.valueOf(msg));
        if (sDebug) {
            upload(Log.DEBUG, "sdk_debug", tag, msg);
        }
    }

    /**
     * Logcat only; re also uploads.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    // report error: logcat and the sdk error log
    public static void re(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        upload(Log.ERROR, "sdk_error", tag, msg);
    }

    public static void re(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        // The stack trace goes into the uploaded msg after a newline.
        upload(Log.ERROR, "sdk_error", tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    public static void reportTraceLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        upload(Log.INFO, "sdk_trace", tag, msg);
    }

    public static void reportThirdErrorLog(String kind, String code, String msg) {
        Log.e(kind, "code = " + code + ", msg = " + msg);
        // Uploads under the event third_error, with kind as the tag.
        upload(Log.ERROR, "third_error", kind, "code = " + code + ", msg = " + msg);
    }

    public static void uploadLogWithRootNewFormat(String eventName, String level, String module, HashMap<String, String> params) {
        Log.i(module, eventName + " " + level + " " + params);
        // Unknown levels count as info: "fatal" gives Log.INFO and so passes the default filter.
        // The level string itself is uploaded unchanged.
        int priority = "error".equals(level) ? Log.ERROR : "warn".equals(level) ? Log.WARN
                : "debug".equals(level) ? Log.DEBUG : Log.INFO;
        upload(priority, eventName, module, level, params);
    }

    private static void upload(int priority, String eventName, String tag, String msg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("msg", msg);
        // Maps the priority to a level word. WARN (5) reads as info, because only ERROR and above
        // map to error.
        upload(priority, eventName, tag, priority >= Log.ERROR ? "error" : priority >= Log.INFO ? "info" : "debug", params);
    }

    // errors go to the sdk error log, the rest to the sdk log
    private static void upload(int priority, String eventName, String tag, String level, Map<String, String> params) {
        // Filtering happens before start, so dropped lines never start the producer.
        if (priority < sSLSLogLevel) {
            return;
        }
        start(SDKConfig.INSTANCE.getContext());
        ParametersHelper parameters = ParametersHelper.getInstance();
        com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
        log.putContent("event_name", eventName);
        log.putContent("log_tag", tag);
        log.putContent("level", level);
        log.putContent("app_id", parameters.getAppId());
        log.putContent("game_id", parameters.getGameId());
        log.putContent("sdk_version", parameters.getSdkVersion());
        log.putContent("open_id", parameters.getOpenId());
        log.putContent("role_id", parameters.getRoleId());
        log.putContent("server_id", parameters.getServerId());
        // Caller params are added after the shared fields.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                log.putContent(entry.getKey(), entry.getValue());
            }
        }
        // ERROR and above, ASSERT included, go to the error log.
        if (priority >= Log.ERROR) {
            AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(log);
        } else {
            AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log);
        }
    }
}
