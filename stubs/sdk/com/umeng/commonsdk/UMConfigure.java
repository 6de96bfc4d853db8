// Stand-in for the analytics SDK's com.umeng.commonsdk.UMConfigure: not the real SDK; written
// from this app's callers. init only marks analytics ready; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    private static boolean initialized;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static boolean isInit() {
        return initialized;
    }
}
