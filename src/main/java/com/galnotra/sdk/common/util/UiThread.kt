/*
 * Compares the calling thread's looper with the main one. A thread without a looper has none, so
 * its runnable is posted.
 */
package com.galnotra.sdk.common.util

import android.os.Handler
import android.os.Looper

/**
 * Runs runnable on the UI thread: at once when already there, else posted.
 */
fun runOnUiThread(runnable: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        runnable()
    } else {
        Handler(Looper.getMainLooper()).post(runnable)
    }
}
