/*
 * Shows a full-screen splash with the app name, then either opens LiteActivity or just finishes,
 * depending on the "show_ad" extra. On a first start with an empty database, a consent dialog
 * comes first. After that the flow needs any required permission and a network connection before
 * it asks AdConfigure for settings. It hands adHandler to AdConfigure, and the message codes that
 * arrive on it decide between loading a splash ad and leaving after a short delay. Ad loading
 * retries through loadAdByType and is capped by a 6000 ms timer. Every exit except declining the
 * dialog goes through hide(), and onDestroy clears all pending handler work.
 */
package com.android.eyeshield.liet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.chuanshanjia.LogoAd;
import com.android.eyeshield.liet.common.AdConfigure;
import com.android.eyeshield.liet.common.CheckPermission;
import com.android.eyeshield.liet.common.EyeLog;
import com.android.eyeshield.liet.common.Utils;
import com.android.eyeshield.liet.dialog.UserFirstHintDialog;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import easyjoy.ej.adcommon.AdListener;

import java.lang.ref.WeakReference;

/**
 * Starting the logo interface and advertising
 */

public class StartLogoActivity extends Activity {

    /**
     * Set when the splash ad is clicked; onResume and onAdTimeOver read it to decide whether to
     * leave immediately.
     */
    private boolean isClicked = false;

    private LinearLayout skipContainer;
    /**
     * Holds the countdown for message 1, which parses its text as an int, so the text must stay a
     * plain number or parseInt throws.
     */
    private TextView skip;
    private FrameLayout adLayout;

    private LogoAd byteLogoAd;

    /**
     * True when the intent carries "show_ad"; hide() then only finishes and does not open
     * LiteActivity.
     */
    private boolean isEyeServiceShowAd = false;

    private UserFirstHintDialog userFirstHintDialog;


    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity reachable; a message that arrives after the activity is collected is
     * ignored.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<StartLogoActivity> mActivty;

        private MainHandler(StartLogoActivity activity) {
            mActivty = new WeakReference<StartLogoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StartLogoActivity activity = mActivty.get();
            if (activity != null) {
                switch (msg.what) {
                    // One-second countdown: with the text "3" the label reads 2, 1 and 0 on later
                    // ticks, and the tick after 0 calls hidePost. The message re-posts itself
                    // every 1000 ms until adHandler's callbacks are removed, as in onDestroy or an
                    // ad click.
                    case 1:
                        int time = Integer.parseInt(activity.skip.getText().toString());
                        if (time > 0) {
                            activity.skip.setText(String.valueOf(time - 1));
                        } else {
                            activity.hidePost();
                        }
                        activity.adHandler.sendEmptyMessageDelayed(1, 1000);
                        break;
                    // With ads on the splash ad is loaded; otherwise the skip label is hidden and
                    // the splash leaves after the usual 600 ms delay.
                    case 5:
                        if (EyeApplication.getmInstance().isShowAd()) {
                            activity.skip.setVisibility(View.INVISIBLE);
                            activity.showADWitchServerADType(0, 0, 0);
                        } else {
                            activity.skip.setVisibility(View.INVISIBLE);
                            activity.hideDelay();
                        }
                        break;
                    // Both codes hide the skip label and leave through hideDelay without loading
                    // an ad.
                    case 7:
                    case 6:
                        activity.skip.setVisibility(View.INVISIBLE);
                        activity.hideDelay();
                        break;
                }
            }
        }
    }

    /**
     * The one handler for every delayed step here, so onDestroy can cancel them all with a single
     * call.
     */
    private final MainHandler adHandler = new MainHandler(StartLogoActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // Window flags are set before super.onCreate and setContentView so the first layout is
        // already full screen with a transparent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setNavigationBarColor(getResources().getColor(R.color.background_main));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces the earlier flags rather than adding to them, so
            // LIGHT_STATUS_BAR is included together with the two layout flags.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_logo);
        ((TextView)findViewById(R.id.start_logo_name)).setText(Utils.getTopTitleName(this));
        adLayout = findViewById(R.id.logo_ad);
        skipContainer = findViewById(R.id.skip_layout);
        skip = findViewById(R.id.skip);
        short h = Utils.getHeight(this);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adLayout.getLayoutParams();
        // The ad area takes 13/14 of the height from Utils.getHeight; for 1920 that is 1920 * 13 /
        // 14 = 1782 in integer math.
        params.height = h * 13 / 14;
        adLayout.setLayoutParams(params);
        if (getIntent() != null) {
            isEyeServiceShowAd = getIntent().getBooleanExtra("show_ad", false);
        }

        // The consent dialog appears only when the first-open hint is still set and the database
        // has no records; otherwise the ad flow starts at once.
        if (Utils.isFirstOpenAppForUserHint(this)
                && EyeApplication.getmInstance().getDbService().findAll().size() == 0) {
            // The dialog is posted 500 ms later through adHandler, so onDestroy cancels it if the
            // activity closes first.
            adHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    userFirstHintDialog = new UserFirstHintDialog(StartLogoActivity.this);
                    userFirstHintDialog.showDialogAtCenter();
                    userFirstHintDialog.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Accepting initialises the app and clears the first-open
                                    // hint, then continues only after permission: when a required
                                    // permission is missing, the flow resumes in
                                    // onRequestPermissionsResult.
                                    EyeApplication.getmInstance().initApp();
                                    userFirstHintDialog.dismissDialog();
                                    Utils.setFirstOpenAppForUserHintFalse(StartLogoActivity.this);
                                    if (!CheckPermission.checkMustPermission(StartLogoActivity.this)) {
                                        CheckPermission.requestMustPermission(StartLogoActivity.this, 1001);
                                    } else {
                                        if (Utils.isNetworkAvailable(StartLogoActivity.this)) {
                                            AdConfigure.getAdConfigure(StartLogoActivity.this, adHandler);
                                        } else {
                                            hideDelay();
                                        }
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Declining closes the splash with finish() directly, without
                                    // going through hide(), so LiteActivity is not started.
                                    userFirstHintDialog.dismissDialog();
                                    finish();
                                }
                            });
                }
            }, 500);
        } else {
            // Without a network no ad configuration is requested, and the splash leaves after 600
            // ms.
            if (Utils.isNetworkAvailable(this)) {
                AdConfigure.getAdConfigure(this, adHandler);
            } else {
                hideDelay();
            }
        }
    }

    /**
     * Continues the same way whatever the request code or grant results are: it fetches the ad
     * configuration if the network is up, or leaves after the delay.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Utils.isNetworkAvailable(StartLogoActivity.this)) {
            AdConfigure.getAdConfigure(this, adHandler);
        } else {
            hideDelay();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash screen is showing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every message and Runnable, including the countdown, pending hides
        // and adMaxLoad, so none of them runs after the activity is gone.
        adHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an ad click opens other content, coming back to this screen ends the splash at
        // once. The first onResume happens before any click, so it does nothing here.
        if (isClicked) {
            hidePost();
        }
    }

    /**
     * Leaves 600 ms later through adHandler, so a destroy before then cancels it.
     */
    private void hideDelay() {
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 600);
    }

    /**
     * Leaves on the handler's next pass rather than inside the ad SDK callback that triggered it.
     */
    private void hidePost() {
        adHandler.post(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    private void hide() {
        if (!isEyeServiceShowAd) {
            Intent intent = new Intent(StartLogoActivity.this, LiteActivity.class);
            startActivity(intent);

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        // finish() runs in both cases; only the LiteActivity start and its fade transition depend
        // on isEyeServiceShowAd.
        finish();

    }

    /**
     * Starts the ad chain and its overall timeout. In the shown code it is called with (0, 0, 0):
     * loadIndex becomes 1 and showByteJumpLogoAd(0, 0, 1) runs.
     */
    private void showADWitchServerADType(int adType, int subType, int childSubType) {
        EyeLog.logi("showADWitchServerADType type:" + adType+",subType:"+subType+",extraAd:"+childSubType);
        int loadIndex = 1;
        // A subType of -1 starts at index 3, so the first load error goes straight to hideDelay
        // without a retry.
        if (subType == -1) {
            loadIndex = 3;
        }

        if (adType == 0) {
            showByteJumpLogoAd(subType, childSubType, loadIndex);
        }
        // Hard limit: if no adLoad removes adMaxLoad within 6000 ms, hide() runs whatever the
        // retries are doing.
        adHandler.postDelayed(adMaxLoad, 6000);
    }

    /**
     * Creates a fresh LogoAd for each attempt and makes it the current byteLogoAd. The listener's
     * adError goes to loadAdByType with the same loadIndex, which decides whether another attempt
     * follows.
     */
    private void showByteJumpLogoAd(final int adType, final int childSubType, final int loadIndex) {

        adLayout.setVisibility(View.VISIBLE);
        LogoAd.initAdManager(this);
        byteLogoAd = new LogoAd();
        byteLogoAd.initAd(this, new AdListener() {

            @Override
            public void adError(String msg) {
                super.adError(msg);
                EyeLog.logd("showByteJumpLogoAd adError:" + msg);
                loadAdByType(adType, childSubType, loadIndex);
            }

            @Override
            public void adLoad() {
                super.adLoad();
                EyeLog.logd("showByteJumpLogoAd adLoad:");
                // A loaded ad cancels the 6000 ms limit; from here on, leaving depends on the ad's
                // skip, time-over or click callbacks.
                adHandler.removeCallbacks(adMaxLoad);
                if (byteLogoAd != null && byteLogoAd.isAdLoaded()) {
                    View view = byteLogoAd.getmTtSplashAd().getSplashView();
                    // Clears earlier views so only the new splash view is shown in adLayout.
                    adLayout.removeAllViews();
                    adLayout.addView(view);
                    byteLogoAd.getmTtSplashAd().setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            EyeLog.logi("LogoActivityAd+byte adClick:");
                            isClicked = true;
                            // A click removes every pending handler task, including adMaxLoad, the
                            // countdown and queued hides, so the splash stays until onResume sees
                            // isClicked.
                            adHandler.removeCallbacksAndMessages(null);
                            // A click also turns ads off for the rest of the day and for this app
                            // session through EyeApplication.setShowAd(false).
                            Utils.setTodayNoAd(StartLogoActivity.this);
                            EyeApplication.getmInstance().setShowAd(false);
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            EyeLog.logi("LogoActivityAd+byte onAdShow:");
                        }

                        @Override
                        public void onAdSkip() {
                            EyeLog.logi("LogoActivityAd+byte onAdSkip:");
                            hidePost();
                        }

                        @Override
                        public void onAdTimeOver() {
                            EyeLog.logi("LogoActivityAd+byte onAdTimeOver:");
                            // After a click, leaving is left to onResume so the splash does not
                            // close while the clicked content is opening.
                            if (!isClicked) {
                                hidePost();
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Retry step after an ad error. Trace from (0, 0, 1): index 1 with adType 0 loads attempt 2;
     * index 2 with childSubType 0 loads attempt 3; index 3 calls hideDelay. That makes at most
     * three attempts.
     */
    private void loadAdByType(int adType, int childSubType, int loadIndex) {
        EyeLog.logi("loadAdByType subType:" + adType+",extraAd:"+childSubType+",loadIndex:"+loadIndex);
        int nextIndex = loadIndex + 1;
        // Index 3 or more ends the chain; the pending adMaxLoad may still fire before the 600 ms
        // delay runs out, and either one calls hide().
        if (loadIndex >= 3) {
            hideDelay();
            return;
        }
        if (loadIndex == 1) {
            if (adType == 0) {
                showByteJumpLogoAd(adType, childSubType, nextIndex);
            }
        } else if (loadIndex == 2) {
            // If the type check in a branch fails, no load starts and only the earlier 6000 ms
            // adMaxLoad ends the splash.
            if (childSubType == 0) {
                showByteJumpLogoAd(adType, childSubType, nextIndex);
            }
        } else {
            // Reached only for a loadIndex of 0 or below.
            hideDelay();
        }
    }

    /**
     * Timeout task posted by showADWitchServerADType and removed by adLoad, an ad click or
     * onDestroy.
     */
    private final Runnable adMaxLoad = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
}
