// Stand-in for the mediation ad SDK's GMMediationAdSdk: not the real SDK; written from this app's
// callers. The config counts as loaded once initialize has run; callbacks registered before
// that get configLoad on the main looper when it runs.
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GMMediationAdSdk {

    private static boolean initialized;
    private static final List<GMSettingConfigCallback> callbacks = new ArrayList<>();

    public static void initialize(Context context, String appId) {
        initialized = true;
        for (final GMSettingConfigCallback callback : new ArrayList<>(callbacks)) {
            post(callback);
        }
    }

    public static boolean configLoadSuccess() {
        return initialized;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        callbacks.add(callback);
        if (initialized) {
            post(callback);
        }
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) {
        callbacks.remove(callback);
    }

    private static void post(final GMSettingConfigCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbacks.contains(callback)) {
                    callback.configLoad();
                }
            }
        });
    }
}
