/*
 * One call from the page's jsbridge. fetchParams runs JavaScript that hands the call's parameters
 * back through the LilithForumJsCallback object, and sendResult posts a JSON reply to the page's
 * Bridge. The answer reaches callback only if JsBridgeRegistry finds this model by its handler.
 */
package sh.lilith.lilithforum.common;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * One jsbridge call of the page: its action and the handler id its reply goes to.
 */
public class JSBridgeModel {
    public String action;
    public String handler;
    public Callback callback;

    public interface Callback {
        void getParams(String jsParams, JSBridgeModel model);
    }

    /**
     * Asks the page for this handler's parameters (Bridge.getParams(handler), a JSON object);
     * the page's answer comes back through LilithForumJavascriptCallbackHelper.
     */
    public void fetchParams(WebView webView, Callback callback) {
        // Stored before the script runs, because the answer arrives later through
        // LilithForumJavascriptCallbackHelper, which reads this field.
        this.callback = callback;
        String name = LilithForumJavascriptCallbackHelper.getJavaScriptName();
        // ||{} makes the page send "{}" when Bridge has no parameters for the handler.
        webView.loadUrl("javascript:" + name + ".setParams('" + handler + "',JSON.stringify(Bridge.getParams('" + handler + "')||{}));void(0);");
    }

    public void sendResult(WebView webView, JSONObject result) {
        // The JSON text is inserted directly as a JavaScript object literal in the call.
        webView.loadUrl("javascript:Bridge.postMessage(" + result.toString() + ");void(0);");
    }
}
