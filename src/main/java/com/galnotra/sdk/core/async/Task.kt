package com.galnotra.sdk.core.async

/**
 * Handle of a started SDK call.
 */
open class Task

/**
 * Task holding the callback its result goes to.
 */
class ValueHolderTask<T>(val callback: ResultCallback<T, *>?) : Task()
