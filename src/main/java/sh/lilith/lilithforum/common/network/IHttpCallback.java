/*
 * Receiver of HttpRequester results as plain text.
 */
package sh.lilith.lilithforum.common.network;

public interface IHttpCallback {
    /**
     * Called on the main thread with the response body, or "" when the request failed.
     */
    void onResponse(String result);
}
