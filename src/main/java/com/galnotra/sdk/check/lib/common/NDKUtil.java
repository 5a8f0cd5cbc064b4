/*
 * Exposes the native emulator check as a static method returning an integer.
 */
package com.galnotra.sdk.check.lib.common;

/**
 * Native emulator check of library "check" (libcheck.so, not shipped here). CheckScorer calls it
 * only once the library is loaded.
 */
public class NDKUtil {
    public static native int CK();
}
