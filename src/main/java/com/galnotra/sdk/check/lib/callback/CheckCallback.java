/*
 * Declares the callback that hands a device check's integer score to its caller.
 */
package com.galnotra.sdk.check.lib.callback;

/**
 * Receives the device score of CheckScorer.start.
 */
public interface CheckCallback {
    void checkScore(int score);
}
