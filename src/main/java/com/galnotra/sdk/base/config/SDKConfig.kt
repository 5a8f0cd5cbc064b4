/*
 * Process-wide holder of the context and of the single ConfigParams that every SDK reader shares;
 * the region, debug flag and locale are all read through it.
 */
package com.galnotra.sdk.base.config

import android.content.Context
import com.galnotra.sdk.common.constant.ConfigConstants
import java.util.Locale

/**
 * The app's SDK settings. Each is a resource of the app named by its ConfigConstants key (bools,
 * strings, integers named lilith_sdk_*); src/main/res holds the defaults an app may override.
 */
object SDKConfig {
    /**
     * Must be set before settings are read; while it is null, every resource lookup gives the
     * defaults and getLocale falls back to Locale.getDefault.
     */
    var context: Context? = null

    val configParams = ConfigParams()

    fun isForeign(): Boolean = configParams.bool(ConfigConstants.KEY_INFO_SDK_IS_FOREIGN)

    fun isDebug(): Boolean = configParams.bool(ConfigConstants.KEY_INFO_SDK_IS_DEBUG)

    @Suppress("DEPRECATION")
    fun getLocale(): Locale = context?.resources?.configuration?.locale ?: Locale.getDefault()
}
