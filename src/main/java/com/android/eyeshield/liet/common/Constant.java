/*
 * Holds the WeChat login keys; both getters return fixed strings and give the same result for any
 * context.
 */
package com.android.eyeshield.liet.common;

import android.content.Context;

public class Constant {

    /**
     * WeChat open platform keys of the app (placeholders).
     */
    public static class WX_LOGIN {
        public static String getWxAppId(Context context) {
            return "YOUR_WECHAT_APP_ID";
        }

        public static String getWxSecret(Context context) {
            return "YOUR_WECHAT_APP_SECRET";
        }
    }
}
