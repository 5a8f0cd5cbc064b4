/*
 * Forwards three WebView events to an optional Callback held in a public field. With no callback
 * set, navigation stays in the WebView, and finished loads and errors are dropped.
 */
package sh.lilith.lilithforum.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the forum page's navigation, finished loads and load errors to a Callback.
 */
public class LilithForumWebViewClient extends WebViewClient {
    public Callback callback;

    public interface Callback {
        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False keeps the load inside the WebView; the short-circuit means a null callback never
        // overrides it.
        return callback != null && callback.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (callback != null) {
            callback.onReceivedError(view, errorCode, description);
        }
    }
}
