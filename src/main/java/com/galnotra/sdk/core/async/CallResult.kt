/*
 * Both cases fill their unused type slot with Nothing, so a Success<R> or an Error<E> fits any
 * CallResult<R, E>.
 */
package com.galnotra.sdk.core.async

/**
 * Result of an SDK call: Success with its value, or Error with a code, a message and extra data.
 */
sealed class CallResult<out R, out E> {
    data class Success<out R>(val value: R) : CallResult<R, Nothing>()

    data class Error<out E>(val errCode: Int, val message: String, val extra: E) : CallResult<Nothing, E>()
}
