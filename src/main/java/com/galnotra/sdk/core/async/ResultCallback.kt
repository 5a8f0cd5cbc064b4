/*
 * Being a fun interface, it can be given as a Kotlin lambda.
 */
package com.galnotra.sdk.core.async

/**
 * Receives the single result of an SDK call.
 */
fun interface ResultCallback<R, E> {
    fun onComplete(result: CallResult<R, E>)
}
