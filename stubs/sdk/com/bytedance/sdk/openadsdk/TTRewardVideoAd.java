// Stand-in for the ad SDK's TTRewardVideoAd: not the real SDK; written from this app's callers.
// Showing plays nothing: it reports show and video complete, then verifies the reward as the ad
// platform does, server to server: when the system property "eyeshield.rewardCallback" holds the
// app server's reward callback address, it posts the slot's user id and media extra there (off the
// main thread; unset, it posts nothing). Then it reports reward verified and close, in order.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    private final AdSlot adSlot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                l.onAdShow();
                l.onVideoComplete();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRewardCallback();
                TTAdSdk.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onRewardVerify(true, 0, "", 0, "");
                        l.onAdClose();
                    }
                });
            }
        }).start();
    }

    private void postRewardCallback() {
        String callback = System.getProperty("eyeshield.rewardCallback");
        if (callback == null) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(callback).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            byte[] body = ("userId=" + URLEncoder.encode(adSlot.userId, "UTF-8")
                    + "&extra=" + URLEncoder.encode(adSlot.mediaExtra, "UTF-8")).getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            connection.getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
