/*
 * Loads the sign-in page in a WebView with JavaScript on and watches each navigation. A navigation
 * whose path ends with the path extra is not loaded. It is fetched with OkHttp instead, and the
 * body goes back to the caller as the activity finishes on the UI thread.
 */
package com.galnotra.sdk.base.strategy.login.steam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.httpkit.OkHttpDefaults;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Web page of the Steam sign-in (extra_url). When the page goes to the SDK server's address whose
 * path ends with extra "path", that address's reply is returned as steam_response with RESULT_OK
 * (without it when the reply can't be had); back returns RESULT_CANCELED.
 */
public class SteamBrowserActivity extends BaseActivity {
    private static final String TAG = "SteamBrowserActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("path");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String urlPath = Uri.parse(url).getPath();
                if (path == null || urlPath == null || !urlPath.endsWith(path)) {
                    return false;
                }
                fetchResponse(url);
                // Returning true keeps the WebView from loading the URL, so the server sees only
                // the OkHttp request.
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }

    private void fetchResponse(String url) {
        Request request = new Request.Builder().url(url).build();
        OkHttpDefaults.INSTANCE.defaultClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LLog.re(TAG, "login result request failed", e);
                // A failed request still finishes with RESULT_OK; the caller can tell it apart
                // only by the missing response text.
                finishWith(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read whatever the HTTP status, so an error page's text is
                    // returned too.
                    finishWith(response.body().string());
                } finally {
                    response.close();
                }
            }
        });
    }

    private void finishWith(final String response) {
        // setResult and finish are posted to the UI thread because OkHttp calls back on its own
        // thread.
        runOnUiThread(() -> {
            setResult(RESULT_OK, new Intent().putExtra("steam_response", response));
            finish();
        });
    }
}
