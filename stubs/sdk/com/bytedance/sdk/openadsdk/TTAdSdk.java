// Stand-in for the ad SDK's entry class com.bytedance.sdk.openadsdk.TTAdSdk: not the real SDK;
// written from this app's callers. init marks the SDK ready; getAdManager before init throws.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static TTAdManager manager;

    public static void init(Context context, TTAdConfig config, final InitCallback callback) {
        manager = new TTAdManager();
        post(new Runnable() {
            @Override
            public void run() {
                callback.success();
            }
        });
    }

    public static TTAdManager getAdManager() {
        if (manager == null) {
            throw new IllegalStateException("TTAdSdk.init must be called before getAdManager");
        }
        return manager;
    }

    /** Every ad callback of this stand-in runs on the main looper, after the caller's code. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
