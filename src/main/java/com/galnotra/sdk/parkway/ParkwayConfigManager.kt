/*
 * getConfig does one blocking POST on an IO thread, checks the reply, parses it into a
 * ParkwayConfig and remembers the env id on success. scheduleRemoteConfigPolling starts a loop
 * that fetches again for that remembered env id and hands the switches to SDKRuntime. Polling has
 * nothing to fetch until getConfig has succeeded once.
 */
package com.galnotra.sdk.parkway

import android.util.Log
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo
import com.galnotra.sdk.httpkit.OkHttpDefaults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

/**
 * Fetches the parkway config of an env id from the config server (setting lilith_sdk_parkway_url):
 * a POST of env_id answered with {"code", "msg", "data": {"parkway": {"eula_version", "switches"},
 * "report": {"log_level"}}}; code 0 is success.
 */
object ParkwayConfigManager {
    private const val TAG = "ParkwayConfigManager"
    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes between polls.
     */
    private const val POLL_INTERVAL_MS = 10 * 60 * 1000L

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so polling can still be
     * started later.
     */
    private val pollScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var polling: Job? = null

    /**
     * getConfig writes it on IO threads and the polling loop reads it, which is why it is
     * volatile.
     */
    @Volatile
    private var lastEnvId: String? = null

    class ParkwayConfig(val parkwayConfig: ParkWayInfo, val reportConfig: ReportJsonInfo)

    /** @throws GetParkwayConfigException when the config can't be had */
    suspend fun getConfig(envId: String): ParkwayConfig = withContext(Dispatchers.IO) {
        /**
         * Any failure before a JSON object is parsed becomes code -1, including a missing body or
         * non-JSON text.
         */
        val raw = try {
            val request = Request.Builder().url(SDKConfig.configParams.string("lilith_sdk_parkway_url"))
                .post(FormBody.Builder().add("env_id", envId).build()).build()
            OkHttpDefaults.defaultClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
        } catch (e: Exception) {
            throw GetParkwayConfigException("-1", "parkway config request failed", e)
        }
        /**
         * A reply without code reads as -1 and fails the check; {"code":0} with no data fails with
         * code 0.
         */
        val code = raw.optInt("code", -1)
        val data = raw.optJSONObject("data")
        if (code != 0 || data == null) {
            throw GetParkwayConfigException(code.toString(), raw.optString("msg"))
        }
        /**
         * Recorded only after a good reply, so polling repeats an env id the server accepted.
         */
        lastEnvId = envId
        val parkway = data.optJSONObject("parkway") ?: JSONObject()
        val switches = HashMap<String, Boolean>()
        /**
         * Each switch name keeps its value, and a value optBoolean can't read as a boolean becomes
         * false.
         */
        parkway.optJSONObject("switches")?.let { s -> s.keys().forEach { switches[it] = s.optBoolean(it) } }
        /**
         * Missing fields fall back to eula_version -1 and log_level Log.INFO (4).
         */
        ParkwayConfig(
            ParkWayInfo(parkway.optInt("eula_version", -1), switches),
            ReportJsonInfo(data.optJSONObject("report")?.optInt("log_level", Log.INFO) ?: Log.INFO)
        )
    }

    /**
     * From now on fetches the config of the last env id every 10 minutes and applies its switches;
     * a second call changes nothing.
     */
    @Synchronized
    fun scheduleRemoteConfigPolling() {
        // A job that has ended or been cancelled lets a new one start, and @Synchronized keeps two
        // callers from launching two loops.
        if (polling?.isActive == true) {
            return
        }
        polling = pollScope.launch {
            while (true) {
                // The wait comes first, so the first fetch happens ten minutes after scheduling.
                delay(POLL_INTERVAL_MS)
                // With no env id yet, this round is skipped and the loop waits again.
                val envId = lastEnvId ?: continue
                // A failed fetch is logged and the loop goes on. A success hands the new switches
                // to SDKRuntime on this IO thread.
                runCatching { getConfig(envId) }
                    .onSuccess { config ->
                        SDKRuntime.getInstance().let { it.initParkWaySwitch(it.writableConfigInfo, config.parkwayConfig) }
                    }.onFailure { LLog.e(TAG, "poll parkway config fail", it) }
            }
        }
    }
}
