/*
 * Declares only static native methods: initJNI takes nothing, and notifyNative passes an int type
 * and a string to native code.
 */
package sh.lilith.lilithforum.jni;

/**
 * Natives of liblilithforum, the game engine's side of the forum callbacks. The library is not
 * shipped here; LilithForum loads it and records on ForumCallbackNotifier whether it could.
 */
public class JniBridge {
    public static native void initJNI();

    public static native void notifyNative(int type, String data);
}
