/*
 * Stand-in for the LINE app's sign-in screen (the LINE SDK 5.x is not served here): a LINE
 * account name and Log in / Cancel. Log in returns the user's id, made from the channel and the
 * name, and an ID token for the channel when the openid scope was asked for; no channel id is an
 * INTERNAL_ERROR; Cancel or back returns no result.
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONObject;

public class LineAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint("LINE account");
        Button login = new Button(this);
        login.setText("Log in");
        login.setOnClickListener(v -> logIn(name.getText().toString().trim()));
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(name);
        layout.addView(login);
        layout.addView(cancel);
        setContentView(layout);
    }

    private void logIn(String name) {
        String channelId = getIntent().getStringExtra("channel_id");
        Intent result = new Intent();
        if (TextUtils.isEmpty(channelId) || name.isEmpty()) {
            result.putExtra("response_code", "INTERNAL_ERROR").putExtra("error", "no channel id or account");
        } else {
            String userId = "U" + sha256(channelId + ":" + name).substring(0, 32);
            result.putExtra("response_code", "SUCCESS").putExtra("user_id", userId);
            ArrayList<String> scopes = getIntent().getStringArrayListExtra("scopes");
            if (scopes != null && scopes.contains("openid")) {
                result.putExtra("id_token", idToken(channelId, userId));
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static String idToken(String channelId, String userId) {
        try {
            String payload = new JSONObject().put("iss", "line-stand-in").put("sub", userId).put("aud", channelId)
                    .put("iat", System.currentTimeMillis() / 1000).toString();
            String body = Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            // The token is two dot-joined parts, the base64url payload and the SHA-256 hex of it,
            // unlike a LINE ID token, which is a signed three-part JWT.
            return body + "." + sha256(body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
