/*
 * Shows the authorization page in a WebView created in code and watches each navigation. The first
 * address that carries oauth_verifier or denied closes the activity. Only the verifier case sets a
 * result, so every other ending keeps Android's default canceled result.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotra.sdk.base.BaseActivity;

/**
 * Twitter's authorization page (extra_url, title extra_title). The page ends by going to the
 * callback address: with oauth_verifier (and oauth_token) it is returned as extra_callback with
 * RESULT_OK; with "denied", or on back, the result is RESULT_CANCELED.
 */
public class AuthWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("extra_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (uri.getQueryParameter("oauth_verifier") != null) {
                    setResult(RESULT_OK, new Intent().putExtra("extra_callback", url));
                } else if (uri.getQueryParameter("denied") == null) {
                    return false;
                }
                // Both matched cases end here. The denied case never calls setResult, so the
                // activity's result stays RESULT_CANCELED.
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
