package com.android.eyeshield.liet.http;

/**
 * Result of a HttpManager request: OkHttp's onFailure(Call, IOException) and
 * onResponse(Call, Response), called on OkHttp's thread.
 */
public class HttpRequester {

    /**
     * This adds nothing to okhttp3.Callback, so any OkHttp callback fits here.
     */
    public interface Callback extends okhttp3.Callback {
    }
}
