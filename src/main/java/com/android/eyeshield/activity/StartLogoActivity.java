/*
 * Shows a launch screen that either moves on after a short wait or shows a splash ad first, then
 * leaves. onCreate can first run a SplashPreloader when ScreenUtils.shouldPreload is true and the
 * database has no records. Then, if the network is up and protection is enabled, it hands the
 * LogoHandler to AdLauncher.checkAdSwitch; otherwise it schedules finishLogo. From there the
 * handler drives the flow: message 5 loads an ad, messages 6 and 7 hide the skip text and schedule
 * the finish, and message 1 ticks the countdown. All delayed work shares that one handler, so
 * removeCallbacksAndMessages(null) cancels pending finishes and countdown ticks together.
 */
package com.android.eyeshield.activity;

import adkit.core.listener.BannerAdListener;
import adkit.core.splash.SplashAdLoader;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.eyeshield.EyeApplication;
import com.android.eyeshield.R;
import com.android.eyeshield.ad.AdLauncher;
import com.android.eyeshield.ad.AdUtils;
import com.android.eyeshield.ad.bytedance.ByteSplashAd;
import com.android.eyeshield.loader.PreloadListeners;
import com.android.eyeshield.loader.SplashPreloader;
import com.android.eyeshield.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.lang.ref.WeakReference;

public class StartLogoActivity extends BaseActivity {
    /**
     * Wait in milliseconds before finishLogo runs when no ad takes over the screen.
     */
    private int delayMillis = 1000;

    /**
     * The single handler for every delayed finish, countdown tick and ad-switch message posted by
     * this activity.
     */
    private final LogoHandler handler = new LogoHandler(this);
    private RelativeLayout skipLayout;
    private LinearLayout skipContainer;
    private TextView skipText;
    private SplashAdLoader logoAd;
    private int logoAdType;
    private ByteSplashAd byteSplashAd;
    private SplashPreloader splashPreloader;
    /**
     * Set when either ad is clicked; onResume then finishes the screen once the user comes back.
     */
    private boolean adClicked = false;
    /**
     * Read from the "show_ad" extra; when true, finishLogo only closes this screen instead of
     * opening EyeMainActivity.
     */
    private boolean showAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EyeApplication.getInstance().addActivity(this);
        // The strict comparison means API 21 itself skips the navigation bar styling.
        if (Build.VERSION.SDK_INT > 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(0xFF000000);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Window features must be requested before setContentView below, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        if (getIntent() != null) {
            showAd = getIntent().getBooleanExtra("show_ad", false);
        }
        skipLayout = findViewById(R.id.logo_ad);
        skipContainer = findViewById(R.id.skip_layout);
        skipText = findViewById(R.id.skip);
        short screenHeight = ScreenUtils.getScreenHeight(this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) skipLayout.getLayoutParams();
        // Int arithmetic with the multiplication first, e.g. a height of 1920 gives 11520 / 7 =
        // 1645, so the ad area takes about six sevenths of the screen.
        layoutParams.height = screenHeight * 6 / 7;
        skipLayout.setLayoutParams(layoutParams);
        // Preload path: after 500 ms a SplashPreloader runs, and its onComplete makes the same
        // network-and-protection check as the else branch.
        if(ScreenUtils.shouldPreload(this) && EyeApplication.getInstance().getDatabase().getRecords().size() == 0){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashPreloader = new SplashPreloader(StartLogoActivity.this);
                    splashPreloader.start();
                    splashPreloader.setListener(new PreloadListeners.Listener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete() {
                            if(ScreenUtils.isNetworkAvailable(StartLogoActivity.this) && EyeApplication.getInstance().isProtectEnabled()){
                                AdLauncher.checkAdSwitch(StartLogoActivity.this, handler);
                                return;
                            }
                            scheduleFinish();
                        }
                    });
                }
            }, 500);
        }else{
            if(ScreenUtils.isNetworkAvailable(this) && EyeApplication.getInstance().isProtectEnabled()){
                AdLauncher.checkAdSwitch(this, handler);
                return;
            }
            scheduleFinish();

        }
    }

    /**
     * Ends the splash screen, opening EyeMainActivity with a fade unless this launch was only
     * meant to show the ad.
     */
    private void finishLogo(){
        if(!showAd){
            startActivity(new Intent(this, EyeMainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        finish();
    }

    /**
     * Empty so the back key cannot leave the splash screen while it is waiting or showing an ad.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EyeApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A click cancelled every pending finish, so returning to this screen after the click is
        // what closes it.
        if(adClicked){
            finishLogo();
        }
    }

    /**
     * Finishes after delayMillis; used whenever no ad is shown or an ad fails to load.
     */
    private void scheduleFinish() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishLogo();
            }
        }, delayMillis);
    }

    /**
     * Drops every queued tick and delayed finish before posting one immediate finishLogo, so a
     * skip or close cannot also trigger a later timed finish.
     */
    synchronized private void finishNow() {
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishLogo();
            }
        });
    }

    /**
     * About half the time it tries the splash from ByteSplashAd when that source is on; otherwise
     * it falls back to the SplashAdLoader. Example: random 0.7 with ByteSplashAd off goes to
     * showTxAd if that source is on, and with both off the screen just times out.
     */
    private void loadAd() {
        if (Math.random() > 0.5 && !AdUtils.isByteAdOff(this)) {
            showByteAd();
        } else if (!AdUtils.isTxAdOff(this)) {
            showTxAd();
        } else {
            scheduleFinish();
        }
    }

    /**
     * Loads the ByteSplashAd splash; a load error falls back to the timed finish, and a loaded ad
     * replaces the contents of skipLayout with its own view.
     */
    private void showByteAd() {
        ByteSplashAd.init(this);
        byteSplashAd = new ByteSplashAd();
        byteSplashAd.load(this, new BannerAdListener() {
            @Override
            public void onAdError(String str) {
                super.onAdError(str);
                scheduleFinish();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (byteSplashAd != null && byteSplashAd.isReady()) {
                    View splashView = byteSplashAd.getSplashAd().getSplashView();
                    skipLayout.removeAllViews();
                    skipLayout.addView(splashView);
                    byteSplashAd.getSplashAd().setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            Log.i("LogoActivityAd", "byte adClick:");
                            AdUtils.onEvent(StartLogoActivity.this, "LOGO_BYTE_CLICK_AD");
                            // Clearing the handler stops any timed finish, so the ad target can
                            // open; onResume finishes after the user comes back.
                            adClicked = true;
                            handler.removeCallbacksAndMessages(null);
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            Log.i("LogoActivityAd", "byte onAdShow:");
                        }

                        @Override
                        public void onAdSkip() {
                            Log.i("LogoActivityAd", "byte onAdSkip:");
                            // Skip and time-over both leave at once through finishNow.
                            finishNow();
                        }

                        @Override
                        public void onAdTimeOver() {
                            Log.i("LogoActivityAd", "byte onAdTimeOver:");
                            finishNow();
                        }
                    });
                }
            }
        });
    }


    /**
     * Loads a splash through SplashAdLoader into skipLayout and skipContainer; its callbacks drive
     * the countdown, the skip button and leaving.
     */
    private void showTxAd() {
        logoAd = new SplashAdLoader();
        logoAd.setContainer(skipLayout, skipContainer);
        logoAd.setIds("BAIDU_APP_ID", "BAIDU_POS_ID", "TX_APP_ID", "TX_POS_ID");
        logoAd.load(this, new BannerAdListener() {
            @Override
            public void onAdType(int adType) {
                super.onAdType(adType);
                // Kept so onAdClose can tell which kind of ad is closing.
                logoAdType = adType;
                Log.i("LogoActivityAd", "logoAdType:" + logoAdType);
            }

            @Override
            public void onAdClose() {
                super.onAdClose();
                // A close event of ad type 1 does not end the screen; the countdown or a click
                // decides instead.
                if (logoAdType != 1) {
                    Log.i("LogoActivityAd", "adClose:");
                    finishNow();
                }
            }

            @Override
            public void onAdError(String str) {
                super.onAdError(str);
                Log.i("LogoActivityAd", "adError:" + str);
                finishNow();
            }

            @Override
            public void onAdShow() {
                super.onAdShow();
                Log.i("LogoActivity", "adShow:" + logoAdType);
                skipText.setVisibility(View.VISIBLE);
                // Replaces any earlier timer with a 5-second finish plus a per-second countdown:
                // the text goes 5, 4, 3, 2, 1 and reaches 0 about when finishLogo fires.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishLogo();
                    }
                }, 5000);
                skipText.setText("5");
                // Message 1 is the countdown tick that LogoHandler keeps re-posting every second.
                handler.sendEmptyMessageDelayed(1, 1000);
                skipText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishNow();
                    }
                });
            }

            @Override
            public void onAdClick() {
                super.onAdClick();
                AdUtils.onEvent(StartLogoActivity.this, "LOGO_TX_CLICK_AD");
                Log.i("LogoActivityAd", "adClick:");
                adClicked = true;
                handler.removeCallbacksAndMessages(null);
            }
        });
    }


    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed splash screen
     * alive; messages arriving after it is collected are dropped.
     */
    private static class LogoHandler extends Handler {
        private final WeakReference<StartLogoActivity> activityRef;

        private LogoHandler(StartLogoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StartLogoActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 1) {
                    // Parses the skip text, which onAdShow sets to "5" before the first tick; it
                    // counts down to 0 and stays there while ticks continue.
                    int curTime = Integer.parseInt(activity.skipText.getText().toString());
                    if (curTime > 0) {
                        activity.skipText.setText(String.valueOf(curTime - 1));
                    }
                    activity.handler.sendEmptyMessageDelayed(1, 1000);
                } else if (msg.what == 5) {
                    // Message 5 starts choosing and loading an ad.
                    activity.loadAd();
                } else if (msg.what == 7 || msg.what == 6) {
                    // Messages 6 and 7 show no ad: the countdown is hidden and the screen leaves
                    // after delayMillis.
                    activity.skipText.setVisibility(View.INVISIBLE);
                    activity.scheduleFinish();
                }
            }
        }
    }
}
