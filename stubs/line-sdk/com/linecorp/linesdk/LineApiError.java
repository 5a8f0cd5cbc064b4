/*
 * Stand-in for the LINE SDK 5.x (not served here): what went wrong in a sign-in.
 */
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Only a message is kept; the SDK's LineApiError also carries an HTTP response code.
        return "LineApiError{" + message + "}";
    }
}
