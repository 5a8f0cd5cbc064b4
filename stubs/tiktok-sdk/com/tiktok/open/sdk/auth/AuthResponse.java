/*
 * Stand-in for the TikTok OpenSDK v2 auth (not served here): an authorization's answer, a code
 * or an error.
 */
package com.tiktok.open.sdk.auth;

/**
 * Carries an authorization code or an error, plus its state; only code in this package can
 * construct one.
 */
public class AuthResponse {
    private final String authCode;
    private final String state;
    private final String authError;
    private final String authErrorDescription;

    AuthResponse(String authCode, String state, String authError, String authErrorDescription) {
        this.authCode = authCode;
        this.state = state;
        this.authError = authError;
        this.authErrorDescription = authErrorDescription;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getState() {
        return state;
    }

    public String getAuthError() {
        return authError;
    }

    public String getAuthErrorDescription() {
        return authErrorDescription;
    }

    @Override
    public String toString() {
        return "AuthResponse{state=" + state + ", error=" + authError + ", description=" + authErrorDescription + "}";
    }
}
