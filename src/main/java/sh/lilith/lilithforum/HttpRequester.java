/*
 * Sends one POST of a fixed string body through a shared OkHttp client. send and sendJson differ
 * only in the Content-Type. post builds the request and enqueues it on OkHttp's own threads. Every
 * outcome goes through deliver, which posts the callback to the main thread so it runs there
 * whether the request succeeded or failed.
 */
package sh.lilith.lilithforum;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sh.lilith.lilithforum.common.network.IHttpCallback;

/**
 * POSTs a body to the forum server off the main thread and hands the answer to the callback on
 * the main thread. A bad url or a failed request gives "".
 */
public class HttpRequester {
    /**
     * One shared client lets all requests reuse its connection pool and dispatcher;
     * ImageUploadManager sends on it too.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient();

    public final String url;
    public final String body;
    public final IHttpCallback callback;

    public HttpRequester(String url, String body, IHttpCallback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    public static HttpRequester createRequest(String url, String body, IHttpCallback callback) {
        return new HttpRequester(url, body, callback);
    }

    // Form body "a=b&c=d".
    public void send() {
        post("application/x-www-form-urlencoded");
    }

    public void sendJson() {
        post("application/json; charset=utf-8");
    }

    private void post(String contentType) {
        Request request;
        try {
            request = new Request.Builder().url(url)
                    .post(RequestBody.create(body, MediaType.get(contentType))).build();
        } catch (IllegalArgumentException e) {
            deliver("");
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is delivered whatever the status code, and finally closes the
                    // response so its connection is released.
                    deliver(response.body().string());
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final String result) {
        TaskExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
            }
        });
    }
}
