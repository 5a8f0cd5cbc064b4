/*
 * CallResult is sealed, so the when in onComplete covers both cases. Each result therefore reaches
 * exactly one of onSuccess or onError.
 */
package com.galnotra.sdk.core.async

/**
 * Splits a result into onSuccess and onError.
 */
abstract class SimpleResultCallback<R, E> : ResultCallback<R, E> {
    abstract fun onSuccess(value: R)

    abstract fun onError(errCode: Int, message: String, extra: E)

    override fun onComplete(result: CallResult<R, E>) {
        when (result) {
            is CallResult.Success -> onSuccess(result.value)
            is CallResult.Error -> onError(result.errCode, result.message, result.extra)
        }
    }
}
