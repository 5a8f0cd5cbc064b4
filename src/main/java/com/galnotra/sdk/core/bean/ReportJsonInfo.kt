package com.galnotra.sdk.core.bean

/**
 * The log report part of the parkway config: the android.util.Log priority from which logs are
 * uploaded.
 */
class ReportJsonInfo(val logLevel: Int)
