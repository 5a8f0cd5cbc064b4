/*
 * Stand-in for the LINE SDK 5.x (not served here): the signed-in user.
 */
package com.linecorp.linesdk;

public class LineProfile {
    private final String userId;

    /**
     * Only a user id is kept; the SDK's profile also has a display name, picture URL and status
     * message.
     */
    public LineProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
