package com.galnotra.sdk.special.uiless.jni;

import com.galnotra.sdk.base.jni.JniBridge;

/**
 * The native bridge of the UILess variant; it adds nothing to JniBridge.
 */
public class UILessJniBridge extends JniBridge {
}
