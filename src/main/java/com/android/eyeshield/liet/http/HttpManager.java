/*
 * Sends asynchronous POST requests through one shared OkHttp client. A map is encoded either as
 * JSON via Gson or as a form. Both paths meet in post, which rewrites the URL with serverUrl and
 * enqueues the call, so the callback runs later on OkHttp's threads rather than the caller's.
 */
package com.android.eyeshield.liet.http;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asynchronous POSTs to the app's server. The system property "eyeshield.server" (e.g.
 * "http://127.0.0.1:8080"), when set, replaces the server's address in the URLs.
 */
public class HttpManager {
    private static final String SERVER = "https://www.service-host.example";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A single static client is shared, so every request reuses its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POSTs the map as a JSON body.
     */
    public static void requestJson(Context context, String url, Map<String, Object> body,
                                   HttpRequester.Callback callback) {
        post(url, RequestBody.create(JSON, new Gson().toJson(body)), callback);
    }

    /**
     * POSTs the map as a form.
     */
    public static void requestForm(Context context, String url, Map<String, Object> body,
                                   HttpRequester.Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : body.entrySet()) {
            // Each value is sent as its String.valueOf text: an Integer 5 becomes "5", and a null
            // value becomes the text "null".
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        post(url, form.build(), callback);
    }

    private static void post(String url, RequestBody body, HttpRequester.Callback callback) {
        Request request = new Request.Builder().url(serverUrl(url)).post(body).build();
        client.newCall(request).enqueue(callback);
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("eyeshield.server");
        // Only a URL that starts with SERVER is rewritten. With the property set to P, SERVER +
        // "/a" becomes P + "/a". Any other URL, and every URL while the property is unset, passes
        // through unchanged.
        if (server != null && url.startsWith(SERVER)) {
            return server + url.substring(SERVER.length());
        }
        return url;
    }
}
