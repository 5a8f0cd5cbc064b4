/*
 * Turns the device check score into an emulator verdict.
 */
package com.galnotra.sdk.common.util;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.check.lib.CheckScorer;

/**
 * Device facts the SDK reports.
 */
public class DeviceUtils {

    /**
     * Runs (or replays) the device check; a score above 5 is the emulator verdict.
     */
    public static boolean isEmulatorByDeviceCheck() {
        // The score is read as soon as start returns, so only a callback made during start counts.
        // Otherwise the score stays 0 and the answer is false.
        final int[] score = {0};
        CheckScorer.getInstance().start(SDKConfig.INSTANCE.getContext(), s -> score[0] = s);
        return score[0] > 5;
    }
}
