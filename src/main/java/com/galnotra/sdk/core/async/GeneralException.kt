package com.galnotra.sdk.core.async

/**
 * Failure carrying an SDK error code and optional extra data.
 */
class GeneralException(
    val errCode: Int,
    message: String? = null,
    val extra: Any? = null,
    cause: Throwable? = null
) : Exception(message, cause)
