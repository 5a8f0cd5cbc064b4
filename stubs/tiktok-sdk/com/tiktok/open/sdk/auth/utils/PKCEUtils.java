/*
 * Stand-in for the TikTok OpenSDK v2 auth (not served here): the PKCE code verifier.
 */
package com.tiktok.open.sdk.auth.utils;

import android.util.Base64;

import java.security.SecureRandom;

public class PKCEUtils {
    public static final PKCEUtils INSTANCE = new PKCEUtils();

    private final SecureRandom random = new SecureRandom();

    public String generateCodeVerifier() {
        byte[] bytes = new byte[48];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
