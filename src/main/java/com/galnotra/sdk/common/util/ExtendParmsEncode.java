/*
 * Encodes one value for a request.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes sensitive request values (names, identity numbers) for the SDK server: Base64 of the
 * UTF-8 bytes, no wrapping. Null encodes as "".
 */
public class ExtendParmsEncode {

    public static String getEnCodeNumber(Context context, String value) {
        if (value == null) {
            return "";
        }
        // Example: "ab" gives "YWI=". NO_WRAP keeps long values on one line.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
