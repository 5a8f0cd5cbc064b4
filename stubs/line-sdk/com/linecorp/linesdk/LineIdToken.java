/*
 * Stand-in for the LINE SDK 5.x (not served here): the ID token of a sign-in.
 */
package com.linecorp.linesdk;

public class LineIdToken {
    private final String rawString;

    /**
     * Only the raw string is kept; the SDK's LineIdToken also exposes the parsed claims, such as
     * issuer, subject and audience.
     */
    public LineIdToken(String rawString) {
        this.rawString = rawString;
    }

    public String getRawString() {
        return rawString;
    }
}
