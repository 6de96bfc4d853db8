/*
 * Loads a single splash ad through the ad SDK and reports the outcome to an AdListener.
 * initAdManager must run before any initAd, because it fills the static loader that every instance
 * shares. initAd then requests an ad sized to the activity's screen, and each SDK callback ends in
 * either adError or adLoad. A load stores the ad and sets the loaded flag, which isAdLoaded and
 * getmTtSplashAd expose to the caller.
 */
package com.android.eyeshield.liet.chuanshanjia;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.android.eyeshield.liet.common.EyeLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import easyjoy.ej.adcommon.AdListener;

/**
 * Loads one splash ad; adLoad reports a loaded ad whose view getmTtSplashAd() gives, adError a
 * failure or timeout.
 */
public class LogoAd {
    /**
     * Milliseconds the SDK waits before calling onTimeout; passed as the last argument of
     * loadSplashAd.
     */
    private static final int AD_TIME_OUT = 3000;
    /**
     * Shared by all instances and null until initAdManager runs, so initAd called before it throws
     * NullPointerException.
     */
    private static TTAdNative mTTAdNative;
    private TTSplashAd mTtSplashAd;
    private boolean isAdLoaded = false;

    public static void initAdManager(Context context) {
        // The application context keeps the loader from holding on to the calling activity.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context.getApplicationContext());
    }

    public void initAd(Activity activity, final AdListener listener) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The accepted image size is the full screen in pixels, e.g. 1080 x 2340 on such a
        // display.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(dm.widthPixels, dm.heightPixels)
                .build();
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                EyeLog.loge("LogoAd onError:" + code + "," + message);
                listener.adError(message);
            }

            @Override
            public void onTimeout() {
                EyeLog.loge("LogoAd onTimeout");
                listener.adError("timeout");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                mTtSplashAd = ad;
                // A null ad counts as a failure: the flag stays false and the listener gets
                // adError("no ad") instead of adLoad.
                isAdLoaded = ad != null;
                if (isAdLoaded) {
                    listener.adLoad();
                } else {
                    listener.adError("no ad");
                }
            }
        }, AD_TIME_OUT);
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    public TTSplashAd getmTtSplashAd() {
        return mTtSplashAd;
    }
}
