/*
 * Builds and holds up to four log producer clients, together with their configs, behind a lazily
 * created singleton: a custom-named client, a general SDK client, an SDK error client and a game
 * debug client. initInteriorDycClient has to run first. It stores the context and credential info,
 * builds the first two clients and then tries the two optional ones. The optional ones are gated
 * both by ParametersHelper config switches and by the local switches. Each upload method hands a
 * non-null log to SlsTaskDispatcher, and the task adds it to its client. A shared send callback
 * requests a token refresh on certain result codes, and refreshConfigToken later pushes the new
 * credentials and endpoints into every existing config.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.SlsTaskDispatcher;
import com.galnotra.sdk.logalihelper.contant.LogType;
import com.galnotra.sdk.logalihelper.SlsTokenManager;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;
import com.galnotra.sdk.logalihelper.logInterface.SLSReportFunction;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * log本身启动的参数管理及client初始化
 */
public class AliLogerLocalParmsCenter {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    public static volatile AliLogerLocalParmsCenter sInstance;

    /**
     * The clients are static while their configs are instance fields. create and destroy set or
     * clear these, and each upload task checks its client for null.
     */
    public static LogProducerClient logSDKClient;
    public static LogProducerClient logCPLogClient;
    public static LogProducerClient logGameLogClient;
    public static LogProducerClient logSDKErrorClient;
    /**
     * Each config is built once, next to its client, and stays non-null until that client is
     * destroyed; resetConfig and refreshConfigToken update only the configs that are non-null.
     */
    public LogProducerConfig commonConfigGlobal = null;
    public LogProducerConfig cpLogConfig = null;
    public LogProducerConfig errorLogConfig = null;
    public LogProducerConfig gameLogConfig = null;
    /**
     * Set by initInteriorDycClient. Later create calls use it to build configs, and the send
     * callback passes it to refreshToken, so it is null until init runs.
     */
    public Context mContext = null;
    /**
     * Holds the last non-null credential info. While it is null, the optional create methods build
     * from a fresh SLSCallbackInfo instead.
     */
    public SLSCallbackInfo mSlsCallbackInfo = null;

    // app唯一uid
    public static String appUid = "";
    // app的token
    public static String appToken = "";

    // log处理监听
    public LogAliProcessListener mLogProcessListener;

    /**
     * Starts false, so until a refresh is marked successful the send callback uses the shorter 5
     * second throttle. Both flags are changed only through their setters.
     */
    public final AtomicBoolean isRefreshTokenSucceed = new AtomicBoolean(false);
    public final AtomicBoolean isRefreshTokenRequesting = new AtomicBoolean(false);

    //log开关
    public boolean switchSDKDebug = true;
    /**
     * Both switches default to true. setLogSwitcher changes them, and the change takes effect only
     * on later create calls.
     */
    public boolean switchGameDebug = true;

    /**
     * Starts at 0, so the first qualifying callback always passes the time filter, because the
     * current time minus 0 is far more than 60 seconds.
     */
    public long mLastRefreshTime = 0;

    /**
     * Same double-checked pattern as ParametersHelper: lock only while the instance is still null,
     * and check again inside the lock.
     */
    public static AliLogerLocalParmsCenter getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerLocalParmsCenter.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerLocalParmsCenter();
                }
            }
        }
        return sInstance;
    }

    // 捕获异步过程中的异常
    private void dispatch(SLSReportFunction reportFunction) {
        // Only the execute call is guarded: an exception it throws is printed and the log is
        // dropped, and the upload caller never sees it.
        try {
            SlsTaskDispatcher.INSTANCE.execute(reportFunction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送结果回调，结果码为6或11时发起token刷新（有时间间隔限制）
    public LogProducerCallback callbackListener = new LogProducerCallback() {
        @Override
        public void onCall(int result, String reqId, String errorMessage, int logBytes, int compressedBytes) {
            // Only result codes 6 and 11 lead to a refresh; the callback ignores every other
            // result.
            if (result == 6 || result == 11) {
                System.out.println("=======LogProducerCallback======= " + LogProducerResult.fromInt(result) + "===" + System.currentTimeMillis());
                // Example: last refresh at 100000 ms and a callback at 130000 ms give a gap of
                // 30000. With the success flag true, 30000 < 60000, so the callback returns. With
                // the flag false, 30000 >= 5000, so it goes on.
                if (isRefreshTokenSucceed()) {
                    if ((System.currentTimeMillis() - mLastRefreshTime) < 60 * 1000) {
                        System.out.println("======time filter======");
                        return;
                    }
                } else {
                    if ((System.currentTimeMillis() - mLastRefreshTime) < 5 * 1000) {
                        System.out.println("======time filter======");
                        return;
                    }
                }

                // A refresh already in flight blocks a second one; the requesting flag is set from
                // outside through setRefreshTokenRequesting.
                if (isRefreshTokenRequesting()) {
                    System.out.println("======requesting======");
                    return;
                }
                SlsTokenManager.getInstance().refreshToken(mContext);
                // The timestamp is recorded after refreshToken returns, and the next callback's
                // time filter measures from it.
                mLastRefreshTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Builds only when both the config switch and the local game switch are on; otherwise it just
     * prints and leaves any existing client alone.
     */
    private void createGameDebugProducer() throws LogProducerException {
        if (ParametersHelper.getInstance().getGameDebugLogStoreEnable() && switchGameDebug) {
            // 游戏数据上报
            SLSCallbackInfo slsCallbackInfo;
            // With no stored credentials, a fresh SLSCallbackInfo supplies the values, so the
            // producer is built from that object's defaults.
            if (mSlsCallbackInfo == null) {
                slsCallbackInfo = new SLSCallbackInfo();
            } else {
                slsCallbackInfo = mSlsCallbackInfo;
            }
            String accessKeyId = slsCallbackInfo.getAccessKeyId();
            String accessKeySecret = slsCallbackInfo.getAccessKeySecret();
            String token = slsCallbackInfo.getSecurityToken();
            String endpoint = slsCallbackInfo.getExpedite_endpoint();
            // The game producer uses its own project and logstore; the error producer uses the
            // shared project.
            String project = slsCallbackInfo.getProject_game();
            String logstore = slsCallbackInfo.getLogstore_game();

            // The null checks make repeated calls reuse what already exists, so new credentials
            // never rebuild the config here. They reach it through refreshConfigToken, or through
            // a destroy followed by a create.
            if (gameLogConfig == null) {
                System.out.println("game debug log config init");
                gameLogConfig = new LogProducerConfig(mContext, endpoint, project, logstore, accessKeyId, accessKeySecret, token);
                // The value returned by commonConfig replaces the reference, and the client below
                // is built from that returned config.
                gameLogConfig = LogConfigSettingHelper.getInstance().commonConfig(mContext, gameLogConfig, "cp_game_cache");
            }

            if (logGameLogClient == null) {
                System.out.println("game debug log client init");
                logGameLogClient = new LogProducerClient(gameLogConfig, callbackListener);
            }
        } else {
            System.out.println("createGameDebugProducer parkway switcher is close");
        }
    }

    /**
     * Gated like the game producer, but it uses the shared project, the SDK error logstore and the
     * SDK debug switch.
     */
    private void createSdkErrorLogProducer() throws LogProducerException {
        if (ParametersHelper.getInstance().getSdkErrorLogStoreEnable() && switchSDKDebug) {
            SLSCallbackInfo slsCallbackInfo;
            if (mSlsCallbackInfo == null) {
                slsCallbackInfo = new SLSCallbackInfo();
            } else {
                slsCallbackInfo = mSlsCallbackInfo;
            }
            String accessKeyId = slsCallbackInfo.getAccessKeyId();
            String accessKeySecret = slsCallbackInfo.getAccessKeySecret();
            String token = slsCallbackInfo.getSecurityToken();
            String endpoint = slsCallbackInfo.getExpedite_endpoint();
            String project = slsCallbackInfo.getProject();
            String logstore = slsCallbackInfo.getSdk_error_logstore();

            // Reuses an existing config, so calling this again after new credentials arrive does
            // not rebuild it.
            if (errorLogConfig == null) {
                System.out.println("sdk_error_log config init");
                errorLogConfig = new LogProducerConfig(mContext, endpoint, project, logstore, accessKeyId, accessKeySecret, token);
                errorLogConfig = LogConfigSettingHelper.getInstance().commonConfig(mContext, errorLogConfig, "e_cache");
            }

            if (logSDKErrorClient == null) {
                System.out.println("sdk_error_log client init");
                logSDKErrorClient = new LogProducerClient(errorLogConfig, callbackListener);
            }
        } else {
            System.out.println("createSdkErrorLogProducer parkway switcher is close");
        }
    }

    /**
     * Clears the config along with the client so the next create rebuilds both from the current
     * mSlsCallbackInfo. If the client is already null, the config is left as it is.
     */
    private void destroySdkErrorLogProducer() {
        System.out.println("destroySdkErrorLogProducer");
        if (logSDKErrorClient != null) {
            logSDKErrorClient.destroyLogProducer();
            logSDKErrorClient = null;
            errorLogConfig = null;
        }
    }

    /**
     * Same as the error path: the client and config are cleared together so the next create starts
     * fresh.
     */
    private void destroyGameDebugProducer() {
        System.out.println("destroyGameDebugProducer");
        if (logGameLogClient != null) {
            logGameLogClient.destroyLogProducer();
            logGameLogClient = null;
            gameLogConfig = null;
        }
    }

    /**
     * 创建log上报client
     *
     * @param type (LOGGER_ALL、LOGGER_SDK_DEBUG、LOGGER_GAME_DEBUG)
     * @throws LogProducerException
     */
    public void createLogProducerClient(LogType type) throws LogProducerException {
        // Any other type, including null, does nothing. For LOGGER_ALL an exception from the error
        // producer stops the game producer from being tried.
        if (type == LogType.LOGGER_SDK_DEBUG) {
            createSdkErrorLogProducer();
        } else if (type == LogType.LOGGER_GAME_DEBUG) {
            createGameDebugProducer();
        } else if (type == LogType.LOGGER_ALL) {
            createSdkErrorLogProducer();
            createGameDebugProducer();
        }
    }

    /**
     * 销毁log上报client
     *
     * @param type (LOGGER_ALL、LOGGER_SDK_DEBUG、LOGGER_GAME_DEBUG)
     */
    public void destroyProducerClient(LogType type) {
        // Types other than the three listed, including null, destroy nothing.
        if (type == LogType.LOGGER_SDK_DEBUG) {
            destroySdkErrorLogProducer();
        } else if (type == LogType.LOGGER_GAME_DEBUG) {
            destroyGameDebugProducer();
        } else if (type == LogType.LOGGER_ALL) {
            destroySdkErrorLogProducer();
            destroyGameDebugProducer();
        }
    }

    public String getAppToken() {
        return appToken;
    }

    public String getAppUid() {
        return appUid;
    }

    public LogAliProcessListener getmLogProcessListener() {
        return mLogProcessListener;
    }

    // 创建log client
    public void initInteriorDycClient(Context context, String customName, SLSCallbackInfo slsCallbackInfo) throws LogProducerException {
        // Builds the custom client first, then the general SDK client, then tries the two optional
        // ones. Because every config is built only while null, a second call with another
        // customName keeps the first logstore and credentials.
        System.out.println("init sls producer:");
        this.mContext = context;

        // The field is set only when the argument is non-null, so a null call uses empty defaults
        // here but keeps earlier info for later create calls.
        SLSCallbackInfo info;
        if (slsCallbackInfo == null) {
            System.out.print(">>> initInteriorDycClient fail slsCallbackInfo is null >>> log saved local");
            info = new SLSCallbackInfo();
        } else {
            this.mSlsCallbackInfo = slsCallbackInfo;
            info = slsCallbackInfo;
        }
        String accessKeyId = info.getAccessKeyId();
        String accessKeySecret = info.getAccessKeySecret();
        String token = info.getSecurityToken();
        String endpoint = info.getExpedite_endpoint();
        String project = info.getProject();
        String logstore = info.getLogstore();

        if (cpLogConfig == null) {
            System.out.println("client-" + customName + " config init");
            // The custom logstore is "client-" plus customName, so a customName of "abc" gives
            // "client-abc"; the info's own logstore goes to the general SDK config below.
            cpLogConfig = new LogProducerConfig(context, endpoint, project, "client-" + customName, accessKeyId, accessKeySecret, token);
            cpLogConfig = LogConfigSettingHelper.getInstance().commonConfig(context, cpLogConfig, "cp_cache");
        }
        if (logCPLogClient == null) {
            System.out.println("client-" + customName + " client init");
            logCPLogClient = new LogProducerClient(cpLogConfig, callbackListener);
        }

        if (commonConfigGlobal == null) {
            System.out.println("client-sdk config: init");
            commonConfigGlobal = new LogProducerConfig(context, endpoint, project, logstore, accessKeyId, accessKeySecret, token);
            commonConfigGlobal = LogConfigSettingHelper.getInstance().commonConfig(context, commonConfigGlobal, "ex_cache");
        }

        if (logSDKClient == null) {
            System.out.println("client-sdk client: init");
            logSDKClient = new LogProducerClient(commonConfigGlobal, callbackListener);
        }

        // These read mSlsCallbackInfo, which now holds the argument when it was non-null, and each
        // applies its own switches.
        createSdkErrorLogProducer();
        createGameDebugProducer();
    }

    /**
     * LOGGER_ALL is true only when both optional clients exist; any other type, including null,
     * gives false.
     */
    public boolean isLogEnable(LogType type) {
        if (type == LogType.LOGGER_SDK_DEBUG) {
            return logSDKErrorClient != null;
        } else if (type == LogType.LOGGER_GAME_DEBUG) {
            return logGameLogClient != null;
        } else if (type == LogType.LOGGER_ALL) {
            return logSDKErrorClient != null && logGameLogClient != null;
        }
        return false;
    }

    /**
     * Returns the requesting flag, falling back to false, which lets a refresh start.
     */
    public boolean isRefreshTokenRequesting() {
        boolean isRFT = false;
        try {
            isRFT = isRefreshTokenRequesting.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRFT;
    }

    //是否刷新状态回调
    public boolean isRefreshTokenSucceed() {
        // Falls back to true, which selects the longer 60 second throttle in the send callback.
        boolean isEnd = true;
        try {
            isEnd = isRefreshTokenSucceed.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnd;
    }

    public void refreshConfigToken(SLSCallbackInfo slsCallbackInfo) {
        // A null argument changes nothing and leaves the stored info in place.
        if (slsCallbackInfo == null) {
            System.out.println("=== refresh ConfigToken slsCallbackInfo is null ===");
            return;
        }
        // Storing the info first means optional producers created later also pick up these
        // credentials.
        mSlsCallbackInfo = slsCallbackInfo;
        // Endpoints, projects and logstores are updated before the credentials, and only on
        // configs that already exist.
        resetConfig(mSlsCallbackInfo);
        if (cpLogConfig != null) {
            cpLogConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
        }
        if (commonConfigGlobal != null) {
            commonConfigGlobal.resetSecurityToken(slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
        }
        if (errorLogConfig != null) {
            errorLogConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
        }
        if (gameLogConfig != null) {
            gameLogConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
        }
    }

    public void resetConfig(SLSCallbackInfo slsCallbackInfo) {
        if (slsCallbackInfo == null) {
            System.out.println("=== refresh resetConfig slsCallbackInfo is null ===");
            return;
        }
        // The custom and general SDK configs get the expedite endpoint, while the error and game
        // configs get the plain endpoint, though all four were created with the expedite endpoint.
        String endpoint = slsCallbackInfo.getEndpoint();
        String expediteEndpoint = slsCallbackInfo.getExpedite_endpoint();
        String project = slsCallbackInfo.getProject();
        String logstore = slsCallbackInfo.getLogstore();
        String sdk_error_logstore = slsCallbackInfo.getSdk_error_logstore();
        String logstore_game = slsCallbackInfo.getLogstore_game();
        String project_game = slsCallbackInfo.getProject_game();

        // The custom config keeps its "client-" logstore; only its endpoint and project change.
        if (cpLogConfig != null) {
            cpLogConfig.setEndpoint(expediteEndpoint);
            cpLogConfig.setProject(project);
        }
        if (commonConfigGlobal != null) {
            commonConfigGlobal.setEndpoint(expediteEndpoint);
            commonConfigGlobal.setProject(project);
            commonConfigGlobal.setLogstore(logstore);
        }
        if (errorLogConfig != null) {
            errorLogConfig.setEndpoint(endpoint);
            errorLogConfig.setProject(project);
            errorLogConfig.setLogstore(sdk_error_logstore);
        }
        // The game config takes the game project and logstore instead of the shared ones.
        if (gameLogConfig != null) {
            gameLogConfig.setEndpoint(endpoint);
            gameLogConfig.setProject(project_game);
            gameLogConfig.setLogstore(logstore_game);
        }
    }

    /**
     * Static, so the value is shared by every instance.
     */
    public void setAppToken(String token) {
        appToken = token;
    }


    public void setAppUid(String uid) {
        appUid = uid;
    }

    public void setLogProcessListener(LogAliProcessListener listener) {
        mLogProcessListener = listener;
    }

    /**
     * Changes only the switches read by later create calls; to stop an existing client, call
     * destroyProducerClient. Unknown types are ignored.
     */
    public void setLogSwitcher(LogType type, boolean switcher) {
        if (type == LogType.LOGGER_SDK_DEBUG) {
            switchSDKDebug = switcher;
        } else if (type == LogType.LOGGER_GAME_DEBUG) {
            switchGameDebug = switcher;
        } else if (type == LogType.LOGGER_ALL) {
            switchSDKDebug = switcher;
            switchGameDebug = switcher;
        }
    }

    /**
     * Set by the token refresh flow and read by the send callback to block overlapping refreshes.
     */
    public void setRefreshTokenRequesting(boolean isRequesting) {
        try {
            isRefreshTokenRequesting.set(isRequesting);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置刷新结束状态回调
    public void setRefreshTokenSucceed(boolean flag) {
        // A value of true makes the send callback wait 60 seconds between refreshes instead of 5.
        try {
            isRefreshTokenSucceed.set(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前用户id
     *
     * @param openId
     * @param gmOpenId
     * @param roleId
     * @param serverId
     */
    public void setSLSUserInfo(String openId, String gmOpenId, String roleId, String serverId) {
        // Reorders the arguments into ParametersHelper's order: openId, roleId, serverId,
        // gmOpenId.
        ParametersHelper.getInstance().initUserInfo(openId, roleId, serverId, gmOpenId);
    }

    // client_game flag 数据上报
    public void upLoadCPExpeditedLogInfo(Log log) {
        // Logs that are null, or whose content is null, are dropped without output.
        if (log == null || log.getContent() == null) {
            return;
        }
        System.out.println("======client_game log======, eventName = " + log.getContent().get("event_name"));
        // The client is checked inside the task, so a log dispatched before init or after a
        // destroy is printed and dropped.
        dispatch(() -> {
            if (logCPLogClient != null) {
                System.out.println("client_game log, eventName = " + log.getContent().get("event_name"));
                logCPLogClient.addLog(log);
            } else {
                System.out.println("client-game client null");
            }
        });
    }

    // game_debug 数据上报
    public void upLoadGameLogInfo(Log log) {
        if (log == null || log.getContent() == null) {
            return;
        }
        dispatch(() -> {
            // read once: destroyProducerClient may clear it on another thread
            LogProducerClient client = logGameLogClient;
            if (client != null) {
                System.out.println("game_debug log, eventName = " + log.getContent().get("log_tag"));
                client.addLog(log);
            } else {
                System.out.println("game-debug client null");
            }
        });
    }

    // sdk_error_log 数据上报
    public void upLoadSDKInteriorErrorLogInfo(Log log) {
        // Same guard as the other uploads, and the task reads the static client only once, as the
        // game path does.
        if (log == null || log.getContent() == null) {
            return;
        }
        dispatch(() -> {
            LogProducerClient client = logSDKErrorClient;
            if (client != null) {
                System.out.println("sdk_error_log, eventName = " + log.getContent().get("event_name"));
                client.addLog(log);
            } else {
                System.out.println("sdk_error_log client null");
            }
        });
    }

    // client_sdk 普通log上传
    public void upLoadSDKInteriorLogInfo(Log log) {
        // Logs that are null or have null content are dropped without output.
        if (log == null || log.getContent() == null) {
            return;
        }
        dispatch(() -> {
            if (logSDKClient != null) {
                System.out.println("client sdk log, eventName = " + log.getContent().get("event_name"));
                logSDKClient.addLog(log);
            } else {
                System.out.println("client-sdk client null");
            }
        });
    }

    // client_sdk 普通log上传callback
    public void upLoadSDKInteriorLogInfo(Log log, AliLogerInteriorCallBack interiorCallBack) {
        // A null log or null content returns here without calling either onSuccess or onFailure.
        if (log == null || log.getContent() == null) {
            return;
        }
        dispatch(() -> {
            if (logSDKClient != null) {
                System.out.println("client sdk callback_log, eventName = " + log.getContent().get("event_name"));
                // Only LOG_PRODUCER_OK counts as success. Any other result, or a missing client,
                // falls through to onFailure.
                if (logSDKClient.addLog(log) == LogProducerResult.LOG_PRODUCER_OK) {
                    if (interiorCallBack != null) {
                        interiorCallBack.onSuccess();
                    }
                    return;
                }
            } else {
                System.out.println("client-sdk client null");
            }
            if (interiorCallBack != null) {
                interiorCallBack.onFailure();
            }
        });
    }


}
