/*
 * One shared end time, measured on SystemClock.elapsedRealtime, so changes to the wall clock
 * neither shorten nor stretch the countdown; starting either countdown replaces the one running.
 */
package com.galnotra.sdk.base.model;

import android.os.SystemClock;

/**
 * The resend countdown of emailed codes, shared by the screens that send them: 60 s after a code
 * went out, 10 s after a failed send.
 */
public class AttrHolder {
    private static final AttrHolder INSTANCE = new AttrHolder();
    private static final long COUNT_DOWN_MS = 60_000;
    private static final long COUNT_DOWN_SHORT_MS = 10_000;

    private long endTime;

    public static AttrHolder getInstance() {
        return INSTANCE;
    }

    /** What is left of the countdown, 0 when none runs. */
    public long getCountDownInMillis() {
        // For example, startCountDown at 5000 ms sets the end to 65000; at 20000 this gives 45000,
        // and after 65000 or a reset it gives 0.
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    public void reset() {
        endTime = 0;
    }

    public void startCountDown() {
        endTime = SystemClock.elapsedRealtime() + COUNT_DOWN_MS;
    }

    public void startCountDownShort() {
        endTime = SystemClock.elapsedRealtime() + COUNT_DOWN_SHORT_MS;
    }
}
