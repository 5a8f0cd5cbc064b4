/*
 * Stand-in for the LINE SDK 5.x (not served here): the result of a sign-in.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineIdToken lineIdToken;
    private final LineProfile lineProfile;
    private final LineApiError errorData;

    /**
     * No credential is carried, so there is nothing like the SDK result's getLineCredential with
     * its access token.
     */
    LineLoginResult(LineApiResponseCode responseCode, LineIdToken lineIdToken, LineProfile lineProfile,
                    LineApiError errorData) {
        this.responseCode = responseCode;
        this.lineIdToken = lineIdToken;
        this.lineProfile = lineProfile;
        this.errorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineIdToken getLineIdToken() {
        return lineIdToken;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineApiError getErrorData() {
        return errorData;
    }
}
