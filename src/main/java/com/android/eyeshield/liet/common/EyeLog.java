/*
 * Thin wrappers over android.util.Log that tag every message "EyeShield", so one logcat filter
 * shows all of the app's output.
 */
package com.android.eyeshield.liet.common;

import android.util.Log;

public class EyeLog {
    private static final String TAG = "EyeShield";

    public static void logi(String msg) {
        Log.i(TAG, msg);
    }

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }
}
