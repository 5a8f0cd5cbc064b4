/*
 * Stand-in for TikTok's authorization screen (the TikTok OpenSDK v2 is not served here):
 * Authorize or Cancel. Authorize opens the redirect URI with a new code and the request's state;
 * Cancel opens it with error access_denied.
 */
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.security.SecureRandom;

public class TikTokAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button authorize = new Button(this);
        authorize.setText("Authorize");
        authorize.setOnClickListener(v -> answer("code", newCode()));
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> answer("error", "access_denied"));
        layout.addView(authorize);
        layout.addView(cancel);
        setContentView(layout);
    }

    private void answer(String key, String value) {
        Uri.Builder uri = Uri.parse(getIntent().getStringExtra("redirect_uri")).buildUpon()
                .appendQueryParameter(key, value)
                .appendQueryParameter("state", getIntent().getStringExtra("state"));
        if (key.equals("code")) {
            uri.appendQueryParameter("scopes", getIntent().getStringExtra("scope"));
        } else {
            uri.appendQueryParameter("error_description", "The user denied the authorization");
        }
        startActivity(new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(getPackageName()));
        finish();
    }

    /**
     * Returns 16 random bytes as 32 hex digits; no login is checked, and no TikTok server issued
     * this code.
     */
    private static String newCode() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
