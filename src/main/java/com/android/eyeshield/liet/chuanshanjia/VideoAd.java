/*
 * Loads one reward video ad for the user id saved under "sign_user_id" and passes its events to an
 * AdListener. When the ad loads, initAd stores it, attaches the interaction listener, sets the
 * loaded flag and calls adLoad; load errors go to adError. showAd plays the stored ad once and
 * then clears both the ad and the flag, so isAdLoaded turns false and initAd must run again before
 * the next show. Of the playback events, only a verified reward and closing reach the listener.
 */
package com.android.eyeshield.liet.chuanshanjia;

import android.app.Activity;
import android.os.Bundle;

import com.android.eyeshield.liet.common.EyeLog;
import com.android.eyeshield.liet.common.Utils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import easyjoy.ej.adcommon.AdListener;

/**
 * Loads one reward video for the signed-in user. A verified reward calls onRewarded, closing
 * calls adClose; a shown video cannot be shown again, so a new VideoAd is needed after it.
 */
public class VideoAd {
    private TTRewardVideoAd mttRewardVideoAd;
    private boolean isAdLoaded = false;

    public void initAd(Activity activity, final AdListener listener) {
        // Each call creates a new loader bound to the activity passed in.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Empty when no user has signed in; the request is still sent with that id.
        String userId = (String) Utils.get(activity, "sign_user_id", "");
        // One ad per request; the accepted sizes are fixed at 1080 x 1920 whatever the device
        // screen measures.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(1080f, 1920f)
                .setUserID(userId)
                .setOrientation(1)
                .setMediaExtra("media_extra")
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                EyeLog.loge("VideoAd onError:" + code + "," + message);
                listener.adError(message);
            }

            // Both cache callbacks only log; the listener learns of a load from
            // onRewardVideoAdLoad alone.
            @Override
            public void onRewardVideoCached() {
                EyeLog.logi("VideoAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                EyeLog.logi("VideoAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                EyeLog.logi("VideoAd onRewardVideoAdLoad");
                mttRewardVideoAd = ad;
                // The interaction listener is attached before adLoad is called, so a show started
                // in response to adLoad already has it.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    // Closing is reported whether or not a reward was verified.
                    @Override
                    public void onAdClose() {
                        listener.adClose();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        EyeLog.loge("VideoAd onVideoError");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        EyeLog.logi("VideoAd onRewardVerify:" + rewardVerify);
                        // A failed verification is only logged; errorCode and errorMsg are not
                        // passed to the listener.
                        if (rewardVerify) {
                            listener.onRewarded();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    }
                });
                // Set only after the listener is attached, so isAdLoaded never reports an ad that
                // lacks it.
                isAdLoaded = true;
                listener.adLoad();
            }
        });
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    /**
     * The caller's second argument (0) is not used by this ad.
     */
    public void showAd(Activity activity, int index) {
        // Without a loaded ad the call does nothing. Clearing the ad right after showing allows
        // one show per load, and a second showAd does nothing until initAd loads again.
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.showRewardVideoAd(activity);
            mttRewardVideoAd = null;
            isAdLoaded = false;
        }
    }
}
