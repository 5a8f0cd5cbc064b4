/*
 * Subclasses keep their result callback here; it stays null until set.
 */
package com.galnotra.sdk.account.interfaces.impl

import com.galnotra.sdk.core.async.ResultCallback

/**
 * Base of the account calls: holds the callback the pending call's result goes to.
 */
open class BaseAccountImpl<R, E> {
    var callback: ResultCallback<R, E>? = null
}
