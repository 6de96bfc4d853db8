package com.android.eyeshield.liet.common;

import android.content.Context;
import android.os.Handler;

import com.android.eyeshield.liet.EyeApplication;

/**
 * Ad configuration, decided locally: ads are on unless turned off in general or for today, and
 * the product (the sign entries) is on. Posts 5 (ads on) or 6 (ads off) to the splash handler.
 */
public class AdConfigure {

    public static void getAdConfigure(Context context, Handler handler) {
        // Both switches must allow ads. A stored ad-off date equal to today turns them off for
        // that day only.
        boolean showAd = Utils.isShowAd(context) && Utils.isShowAdToday(context);
        EyeApplication.getmInstance().setShowAd(showAd);
        EyeApplication.getmInstance().setShowProduct(true);
        // The splash handler tells the two outcomes apart by these what values.
        handler.sendEmptyMessage(showAd ? 5 : 6);
    }
}
