/*
 * Stand-in for the TikTok OpenSDK v2 auth (not served here). authorize opens the stand-in
 * authorization screen (TikTokAuthActivity), which answers by opening the request's redirect URI
 * with code and state, or error and error_description; getAuthResponseFromIntent reads that.
 */
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AuthApi {
    private final Activity activity;

    public AuthApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always returns true and opens only the local screen, without sending the code verifier; the
     * real SDK hands the request to TikTok's app or web page.
     */
    public boolean authorize(AuthRequest request) {
        activity.startActivity(new Intent(activity, TikTokAuthActivity.class)
                .putExtra("client_key", request.getClientKey())
                .putExtra("scope", request.getScope())
                .putExtra("redirect_uri", request.getRedirectUri())
                .putExtra("state", request.getState())
                .putExtra("language", request.getLanguage()));
        return true;
    }

    /** The answer in intent's data when it came to redirectUri, else null. */
    public AuthResponse getAuthResponseFromIntent(Intent intent, String redirectUri) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || redirectUri == null || !data.toString().startsWith(redirectUri)) {
            return null;
        }
        return new AuthResponse(data.getQueryParameter("code"), data.getQueryParameter("state"),
                data.getQueryParameter("error"), data.getQueryParameter("error_description"));
    }
}
