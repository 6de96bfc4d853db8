// Stand-in for the ad SDK's manager returned by TTAdSdk.getAdManager(): not the real SDK;
// written from this app's callers.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
