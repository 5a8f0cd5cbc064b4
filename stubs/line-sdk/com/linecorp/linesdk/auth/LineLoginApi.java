/*
 * Stand-in for the LINE SDK 5.x (not served here). getLoginIntent opens the stand-in sign-in
 * screen (LineAuthActivity); getLoginResultFromIntent reads the result Intent it returns: extras
 * response_code (a LineApiResponseCode name), user_id, id_token, error. No result is a CANCEL.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.getCode());
        }
        return new Intent(context, LineAuthActivity.class)
                .putExtra("channel_id", channelId)
                .putStringArrayListExtra("scopes", scopes)
                .putExtra("ui_locale", params.uiLocale == null ? null : params.uiLocale.toLanguageTag());
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String code = intent == null ? null : intent.getStringExtra("response_code");
        // A null intent gives CANCEL here, whereas the LINE SDK reports a null callback intent as
        // INTERNAL_ERROR.
        if (code == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("no result"));
        }
        LineApiResponseCode responseCode;
        try {
            responseCode = LineApiResponseCode.valueOf(code);
        } catch (IllegalArgumentException e) {
            responseCode = LineApiResponseCode.INTERNAL_ERROR;
        }
        if (responseCode != LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(responseCode, null, null, new LineApiError(intent.getStringExtra("error")));
        }
        String idToken = intent.getStringExtra("id_token");
        return new LineLoginResult(responseCode, idToken == null ? null : new LineIdToken(idToken),
                new LineProfile(intent.getStringExtra("user_id")), null);
    }
}
