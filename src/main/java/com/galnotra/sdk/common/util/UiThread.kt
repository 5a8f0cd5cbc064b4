package com.galnotra.sdk.common.util

import android.os.Looper
import com.galnotra.sdk.base.manager.ThreadManager

/**
 * Runs runnable on the UI thread: at once when already there, else posted.
 */
fun runOnUiThread(runnable: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        runnable()
    } else {
        ThreadManager.getUIHandler().post(runnable)
    }
}
