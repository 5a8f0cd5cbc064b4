/*
 * Java object the page calls under getJavaScriptName. setParams takes a handler id and JSON text
 * and routes them to the JSBridgeModel registered for that handler.
 */
package sh.lilith.lilithforum.common;

import android.webkit.JavascriptInterface;

import sh.lilith.lilithforum.JsBridgeRegistry;
import sh.lilith.lilithforum.TaskExecutor;

/**
 * The page's way back to JSBridgeModel.fetchParams, added to the forum WebView.
 */
public class LilithForumJavascriptCallbackHelper {
    public static final LilithForumJavascriptCallbackHelper INSTANCE = new LilithForumJavascriptCallbackHelper();

    public static LilithForumJavascriptCallbackHelper getInstance() {
        return INSTANCE;
    }

    public static String getJavaScriptName() {
        // The script built by JSBridgeModel.fetchParams calls setParams on an object of this name.
        return "LilithForumJsCallback";
    }

    // Runs the waiting model's callback on the main thread with the page's JSON parameters.
    @JavascriptInterface
    public void setParams(final String handler, final String params) {
        // JavaScript interface methods run on a WebView background thread, so the lookup and
        // callback are posted to the main thread.
        TaskExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JSBridgeModel model = JsBridgeRegistry.getInstance().getModel(handler);
                // An unknown handler, or a model with no pending callback, drops the answer.
                if (model != null && model.callback != null) {
                    model.callback.getParams(params, model);
                }
            }
        });
    }
}
