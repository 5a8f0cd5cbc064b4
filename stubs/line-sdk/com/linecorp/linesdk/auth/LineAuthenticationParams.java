/*
 * Stand-in for the LINE SDK 5.x (not served here): what a sign-in asks for.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineAuthenticationParams {
    final List<Scope> scopes;
    final Locale uiLocale;

    private LineAuthenticationParams(Builder builder) {
        scopes = builder.scopes;
        uiLocale = builder.uiLocale;
    }

    /**
     * Only scopes and UI locale are kept; the SDK's builder also takes options such as a nonce and
     * a bot prompt.
     */
    public static class Builder {
        private List<Scope> scopes = new ArrayList<>();
        private Locale uiLocale;

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder uiLocale(Locale uiLocale) {
            this.uiLocale = uiLocale;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(this);
        }
    }
}
