/*
 * Every getter looks a name up in two places: first the remote map filled by put, then a resource
 * of that name and type in the package of SDKConfig.context. A remote value counts only when its
 * type matches the getter, so a String stored under a bool name falls through to the resource.
 * With no context and no such resource, the result is false, "" or the caller's default.
 */
package com.galnotra.sdk.base.config

import android.content.Context
import android.util.Log
import com.galnotra.sdk.common.constant.ConfigConstants
import java.util.concurrent.ConcurrentHashMap

/**
 * Reads settings by name from the resources of SDKConfig's context, or from the remote config
 * that init put; a missing one reads as false, "" or the given default.
 */
class ConfigParams internal constructor() {
    val appId: String get() = string("lilith_sdk_app_id")

    /** Base URL of the SDK server, ending with "/". */
    val serverUrl: String get() = string("lilith_sdk_server_url")

    val captchaUrl: String get() = string("lilith_sdk_captcha_url")

    val tiktokAppkey: String get() = string(ConfigConstants.KEY_INFO_SDK_TIKTOK_CLIENT_ID)

    val tiktokRedirectUri: String get() = string("lilith_sdk_tiktok_redirect_uri")

    val googleClientId: String get() = string("lilith_sdk_google_server_client_id")

    val lineChannelId: String get() = string("lilith_sdk_line_channel_id")

    val isSDKDebug: Boolean get() = bool(ConfigConstants.KEY_INFO_SDK_IS_DEBUG)

    val slsLogLevel: Int get() = integer(ConfigConstants.KEY_INFO_SDK_REPORT_LOG_LEVEL, Log.INFO)

    /** Values of the remote (parkway) config; each wins over the resource of its name. */
    private val remote = ConcurrentHashMap<String, Any>()

    fun put(name: String, value: Any) {
        // A later put of the same name overwrites the earlier one; value must not be null, because
        // a ConcurrentHashMap rejects null values.
        remote[name] = value
    }

    fun bool(name: String): Boolean =
        remote[name] as? Boolean ?: id(name, "bool")?.let { SDKConfig.context!!.resources.getBoolean(it) } ?: false

    fun string(name: String): String = remote[name] as? String ?: id(name, "string")?.let { SDKConfig.context!!.getString(it) } ?: ""

    fun integer(name: String, default: Int): Int =
        remote[name] as? Int ?: id(name, "integer")?.let { SDKConfig.context!!.resources.getInteger(it) } ?: default

    private fun id(name: String, type: String): Int? {
        val context: Context = SDKConfig.context ?: return null
        // getIdentifier returns 0 for an unknown resource; that becomes null, so the caller uses
        // its default.
        return context.resources.getIdentifier(name, type, context.packageName).takeIf { it != 0 }
    }
}
