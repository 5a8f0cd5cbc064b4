/*
 * Wraps another click listener and forwards at most one click per 500 ms window.
 */
package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to the listener unless it follows the last one within 500 ms.
 */
public class SingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private final View.OnClickListener listener;
    private long lastClickTime;

    public SingleClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click does not move lastClickTime. For example, clicks at 1000, 1300 and 1600
        // ms pass, drop and pass, since 1600 − 1000 = 600.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        listener.onClick(v);
    }
}
