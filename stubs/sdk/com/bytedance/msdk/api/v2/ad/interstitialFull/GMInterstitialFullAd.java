// Stand-in for the mediation ad SDK's GMInterstitialFullAd: not the real SDK; written from this
// app's callers. Loading needs GMMediationAdSdk.initialize first and then succeeds on the main
// looper; showing plays nothing: it reports show, video complete, reward verified and close.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

public class GMInterstitialFullAd {

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    private GMInterstitialFullAdListener listener;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMAdSlotInterstitialFull adSlot, final GMInterstitialFullAdLoadCallback callback) {
        if (!GMMediationAdSdk.configLoadSuccess()) {
            throw new IllegalStateException("GMMediationAdSdk.initialize must be called before loadAd");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                callback.onInterstitialFullAdLoad();
                callback.onInterstitialFullCached();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        ready = false;
        final GMInterstitialFullAdListener l = listener;
        if (l == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onInterstitialFullShow();
                l.onVideoComplete();
                l.onRewardVerify(new RewardItem());
                l.onInterstitialFullClosed();
            }
        });
    }
}
