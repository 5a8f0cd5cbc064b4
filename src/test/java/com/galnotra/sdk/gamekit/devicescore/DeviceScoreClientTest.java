/*
 * Checks the device score HTTP client against a local MockWebServer. It must share the dispatcher
 * and connection pool of the cached default client, set its own connect and call timeouts, and
 * retry failed calls a bounded number of times. get sends one request to the score path and
 * returns only the status code, closing the response each time.
 */
package com.galnotra.sdk.gamekit.devicescore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galnotra.sdk.httpkit.OkHttpDefaults;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Test;

public class DeviceScoreClientTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    private int get(OkHttpClient client) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(server.url("/score")).build()).execute()) {
            return response.code();
        }
    }

    @Test
    public void sharedDefaultsAndRetriedFailures() throws IOException {
        OkHttpClient shared = OkHttpDefaults.INSTANCE.defaultClient();
        assertSame(shared, OkHttpDefaults.INSTANCE.defaultClient());
        OkHttpClient client = DeviceScoreManagerOkHttpClient.INSTANCE.invoke();
        assertSame(shared.dispatcher(), client.dispatcher());
        assertSame(shared.connectionPool(), client.connectionPool());
        assertEquals(10_000, client.connectTimeoutMillis());
        assertEquals(60_000, client.callTimeoutMillis());

        // A dropped connection and a 503 are both retried, so the third queued reply answers with
        // 200 and the server counts three requests.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setBody("ok"));
        assertEquals(200, get(client));
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void retriesStopAfterTwoAndClientErrorsAreNotRetried() throws IOException {
        OkHttpClient client = DeviceScoreManagerOkHttpClient.INSTANCE.invoke();
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("ok"));
        // The three 500 replies are used up by the first attempt plus two retries, and the last
        // 500 is returned. The 404 then comes back after a single request, so the count moves from
        // 3 to 4 and the queued "ok" is never read.
        assertEquals(500, get(client));
        assertEquals(3, server.getRequestCount());
        assertEquals(404, get(client));
        assertEquals(4, server.getRequestCount());
    }
}
