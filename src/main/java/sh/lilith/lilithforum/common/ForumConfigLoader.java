/*
 * Posts env_id as a form field to the env config url and gives the parsed JSON object, or null, to
 * the caller's callback on the main thread. The url is a string resource of the current activity
 * when one is set, otherwise ForumConfig's url chosen by isFarLight. A body that is not a JSON
 * object is reported through ErrorLogReporter with the url and text before the callback gets null.
 * That includes the "" of a failed request.
 */
package sh.lilith.lilithforum.common;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.AppUtils;
import sh.lilith.lilithforum.ErrorLogReporter;
import sh.lilith.lilithforum.ForumConfig;
import sh.lilith.lilithforum.HttpRequester;
import sh.lilith.lilithforum.LilithForumManager;
import sh.lilith.lilithforum.common.network.IHttpCallback;

/**
 * Fetches the forum's env config {url, access_type, game_server} for the session's env id.
 * The string resource "lilith_sdk_forum_env_url", when set, replaces ForumConfig.getEnvUrl.
 */
public class ForumConfigLoader {
    public static final String ENV_URL_SETTING = "lilith_sdk_forum_env_url";

    public interface Callback {
        // Null when the config could not be had.
        void onFinished(JSONObject responseData);
    }

    public static void load(String envId, final Callback callback) {
        // getStringResource gives "" when the current activity is null or has no such resource,
        // which falls through to ForumConfig.
        String url = AppUtils.getStringResource(LilithForumManager.getInstance().getCurrentActivity(), ENV_URL_SETTING, "");
        if (TextUtils.isEmpty(url)) {
            url = ForumConfig.getEnvUrl(ForumConfig.getInstance().isFarLight);
        }
        final String envUrl = url;
        // Example: envId "7" gives the body env_id=7, sent as a form.
        HttpRequester.createRequest(envUrl, "env_id=" + envId, new IHttpCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    callback.onFinished(new JSONObject(result));
                } catch (JSONException e) {
                    // The url and raw text go into the report, and an empty text means the request
                    // itself failed.
                    ErrorLogReporter.reportError(envUrl + " " + result, ErrorLogReporter.LOG_TYPE_LOAD_SERVER_CONFIG);
                    callback.onFinished(null);
                }
            }
        }).send();
    }
}
