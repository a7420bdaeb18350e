/*
 * Keeps one shared OkHttpClient and sends JSON POST requests through it asynchronously. Results go
 * to a ResponseListener on OkHttp's worker thread rather than the caller's thread, so a listener
 * that touches the UI must switch threads itself.
 */
package com.telravo.facedetect.library.liveness;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    private OkHttpClient client;

    /**
     * The holder class is initialized on the first getInstance() call, and the JVM runs that
     * initialization only once, so the single instance is built lazily.
     */
    private static final class HttpClientHolder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    protected static HttpClient getInstance() {
        return HttpClientHolder.INSTANCE;
    }

    private HttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // Allows at most three concurrent calls to one host; further enqueued calls wait in
            // the dispatcher's queue.
            client.dispatcher().setMaxRequestsPerHost(3);
        }
    }

    protected void post(String url, Map<String, String> headerMap, String json, final ResponseListener listener) {
        final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        final RequestBody body = RequestBody.create(mediaType, json);
        final Headers headers = buildHeaders(headerMap);
        final Request request = new Request.Builder()
                .post(body)
                .url(url)
                .headers(headers)
                .build();
        // enqueue returns at once, and later exactly one of the two listener methods runs for the
        // call.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The open Response is handed over, so the listener has to read or close its body.
                listener.onResponse(response);
            }
        });
    }

    protected Headers buildHeaders(Map<String, String> headerMap) {
        final Headers.Builder builder = new Headers.Builder();
        // A null or empty map yields an empty header set.
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key : headerMap.keySet()) {
                builder.add(key, headerMap.get(key));
            }
        }
        return builder.build();
    }

    protected interface ResponseListener {
        void onFailure(IOException e);

        void onResponse(Response response);
    }
}
