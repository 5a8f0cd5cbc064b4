/*
 * Adds a full-screen web-view layer on top of a subclass's content. initWebView builds a white
 * vertical layout with a title line over a web view and keeps it hidden; showWebView sets the
 * title, reveals the layer and loads the address. initWebView must run first, because the view
 * fields stay null until then. The back key walks back through the web view's history and hides
 * the layer only when there is none left.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.base.BaseActivity;

/**
 * Base of the agreement screens: a web view over the screen, hidden until showWebView opens a
 * document in it; the back key closes it again.
 */
public class ProtocolBaseActivity extends BaseActivity {
    protected View llWebView;
    private WebView webView;
    private TextView titleView;

    /**
     * @param ori 1 portrait, 0 landscape, -1 as the device is
     */
    protected void initWebView(Activity activity, int ori) {
        // Any other value, such as -1, leaves the requested orientation unchanged.
        if (ori == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (ori == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.BLACK);
        webView = new WebView(activity);
        // A plain WebViewClient keeps link navigation inside this view instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        layout.addView(titleView);
        // A height of 0 with weight 1 gives the web view all the height left below the title.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.setVisibility(View.GONE);
        // addContentView stacks the layer over whatever content is already set instead of
        // replacing it.
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        llWebView = layout;
    }

    protected void showWebView(String url, String title) {
        titleView.setText(title);
        // A null or empty title hides the title line, as CustomerServiceActivity's "" does.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        llWebView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken only while the layer shows; otherwise the activity's usual handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && llWebView != null && llWebView.getVisibility() == View.VISIBLE) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                llWebView.setVisibility(View.GONE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
