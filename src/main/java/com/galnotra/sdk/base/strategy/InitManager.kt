/*
 * Runs SDK initialization on a background coroutine. It fetches the parkway configuration for an
 * environment id, schedules remote polling and loads the result into the SDK runtime. It then
 * either reports success at once or first shows the protocol on the main thread. A failure while
 * fetching or showing the protocol reaches the init callback as an error-code string on the UI
 * thread. On success, the debug and log-level settings are applied from the loaded config before
 * the success action runs.
 */
package com.galnotra.sdk.base.strategy

import android.app.Activity
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo
import com.galnotra.sdk.parkway.GetParkwayConfigException
import com.galnotra.sdk.parkway.ParkwayConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object InitManager {

    private const val TAG = "InitManager"

    /**
     * SupervisorJob keeps one failed init launch from cancelling this scope, so later calls can
     * still launch; IO keeps the config fetch off the main thread.
     */
    private val initScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun initParkWayConfigInfo(
        activity: Activity?,
        parkWayEnvId: String
    ): Job {
        return initScope.launch {
            LLog.d(TAG, "initParkWay: $parkWayEnvId ${System.currentTimeMillis()}")
            // When the fetch fails, onFailure reports the error and return@launch ends the
            // coroutine, so getOrThrow is reached only on success and never throws here.
            val configPair = runCatching {
                ParkwayConfigManager.getConfig(parkWayEnvId)
            }.onFailure {
                // A GetParkwayConfigException passes its own errCode; any other throwable is
                // reported as "-1".
                if (it is GetParkwayConfigException) {
                    LLog.e(TAG, "get parkway config fail", it)
                    onInitFail(it.errCode)
                } else {
                    LLog.e(TAG, "get parkway config fail", it)
                    onInitFail("-1")
                }
                return@launch
            }.getOrThrow()

            // 远程配置轮询
            ParkwayConfigManager.scheduleRemoteConfigPolling()

            val parkWayInfo: ParkWayInfo = configPair.parkwayConfig
            val reportJsonInfo: ReportJsonInfo = configPair.reportConfig

            // The parkway switch goes into writableConfigInfo, and the parkway and report info go
            // into configParmsInfo; initDependencies runs only after all three.
            SDKRuntime.getInstance().let { sdkRuntime ->
                sdkRuntime.initParkWaySwitch(sdkRuntime.writableConfigInfo, parkWayInfo)
                sdkRuntime.initConfigInfo(sdkRuntime.configParmsInfo, parkWayInfo)
                sdkRuntime.initReportJsonInfo(sdkRuntime.configParmsInfo, reportJsonInfo)
                sdkRuntime.initDependencies(sdkRuntime.isForeign)
                AppUtils.showDebugInfo(sdkRuntime.applicationContext)
            }

            // Builds without UI succeed right after loading the config; otherwise the protocol
            // outcome decides success or failure, and a null activity is passed on unchanged.
            if (LilithSDK.instance.isWithoutUIVersion) {
                onInitSuccess()
            } else {
                showProtocolIfNeeded(activity)
            }
        }
    }

    private fun showProtocolIfNeeded(activity: Activity?): Job {
        // The protocol is shown on the main dispatcher; the calling init coroutine does not wait
        // for this Job, so it finishes before the outcome is known.
        return MainScope().launch {
            showProtocol(activity)
                .onFailure {
                    handleShowProtocolError(it as Exception)
                }.onSuccess {
                    onInitSuccess()
                }
        }
    }

    private fun handleShowProtocolError(e: Exception) {
        LLog.e(TAG, "showProtocol error", e)
        // The error code becomes a string, so a non-General exception yields "-1", the same code
        // the fetch path uses.
        onInitFail((if (e is GeneralException) e.errCode else -1).toString())
    }

    private fun onInitSuccess() {
        LLog.d(TAG, "onParkwayInitSuccess")
        with(SDKRuntime.getInstance()) {
            val applicationContext = this.applicationContext
            with(configParmsInfo) {
                // Debug and SLS log levels are set from the loaded config before the success
                // action is launched.
                LLog.setDebug(applicationContext, this.isSDKDebug)
                LLog.setSLSLogLevel(this.slsLogLevel)
            }
            MainScope().launch {
                onInitSuccessAction(applicationContext)
            }
        }
    }

    private fun onInitFail(errorCode: String?) {
        LLog.d(TAG, "onParkwayInitFail: $errorCode")
        // The callback runs on the UI thread; if none is registered nothing happens, and a null
        // code is sent as an empty string.
        runOnUiThread {
            LilithSDK.instance.parkInitCallback?.initFail(errorCode ?: "")
        }
    }
}
