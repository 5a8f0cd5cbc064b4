/*
 * Every field defaults to 0 or null, so both classes can be built with no arguments; endTime is
 * kept as a string.
 */
package com.galnotra.sdk.base.model

/**
 * Shapes of SDK server reply data, read with JsonConverter.
 */
class JsonRsp {
    /** The data of error 11030: the account being cancelled and when its cancellation ends. */
    class JsonCancelAccount(val appUid: Long = 0, val appToken: String? = null, val cancellation: Cancellation? = null)

    class Cancellation(val endTime: String? = null)
}
