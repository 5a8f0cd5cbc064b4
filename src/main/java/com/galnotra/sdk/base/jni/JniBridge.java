/*
 * Holds one bridge in a volatile field, so a bridge set from any thread is seen by the others;
 * getInstance returns null until setInstance runs.
 */
package com.galnotra.sdk.base.jni;

/**
 * Bridge between the SDK and the game's native side; one shared instance, chosen by the SDK
 * variant (LilithSDK.createJniBridge).
 */
public class JniBridge {
    private static volatile JniBridge instance;

    public static void setInstance(JniBridge bridge) {
        instance = bridge;
    }

    public static JniBridge getInstance() {
        return instance;
    }
}
