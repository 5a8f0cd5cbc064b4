package com.galnotra.sdk.parkway

/**
 * The parkway config could not be had: errCode is the config server's code, or "-1" when it
 * could not be reached or answered badly.
 */
class GetParkwayConfigException(val errCode: String?, message: String? = null, cause: Throwable? = null) :
    Exception(message, cause)
