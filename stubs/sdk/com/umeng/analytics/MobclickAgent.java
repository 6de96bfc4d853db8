// Stand-in for the analytics SDK's com.umeng.analytics.MobclickAgent: not the real SDK; written
// from this app's callers. Events are only logged; one sent before UMConfigure.init is dropped
// with an error log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        if (!UMConfigure.isInit()) {
            Log.e("MobclickAgent", "event before UMConfigure.init, dropped: " + eventId);
            return;
        }
        Log.i("MobclickAgent", "event " + eventId);
    }
}
