package com.android.eyeshield.liet.ad;

import android.content.Context;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;

/**
 * GroMore setup; its config must load before GMMediationAdSdk.configLoadSuccess() turns true.
 */
public class GMAdManagerHolder {

    public static void init(Context context) {
        // Must run before any GroMore ad can load.
        GMMediationAdSdk.initialize(context, "YOUR_GROMORE_APP_ID");
    }
}
