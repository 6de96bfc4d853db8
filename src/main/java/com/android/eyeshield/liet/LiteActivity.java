/*
 * Drives the main eye-protection screen: it starts EyeService, waits for EyeProtectManager to
 * report the service ready, then restores the saved darkness and filter levels and connects the
 * on/off switch, five color-mode buttons, two seek bars and the notification switch to the
 * service. The field service stays null until that readiness callback fills it, and the UI
 * handlers that use it check for null first. A banner area cycles one to three pages every eight
 * seconds through a message handler, with a rendered ad banner added as a page when one loads.
 * Three seconds after creation a chain of permission and sign hint dialogs leads to a full-screen
 * video ad, and onResume may open a splash ad after the app was backgrounded or the screen locked.
 */
package com.android.eyeshield.liet;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.AppDetailUtils;
import com.android.eyeshield.liet.common.CheckPermission;
import com.android.eyeshield.liet.common.EyeLog;
import com.android.eyeshield.liet.common.MViewPagerAdapter;
import com.android.eyeshield.liet.common.NotificationsUtils;
import com.android.eyeshield.liet.common.ScreenListener;
import com.android.eyeshield.liet.common.TaskAdModel;
import com.android.eyeshield.liet.common.UIHandler;
import com.android.eyeshield.liet.common.UmengLog;
import com.android.eyeshield.liet.common.Utils;
import com.android.eyeshield.liet.dialog.BasePopup;
import com.android.eyeshield.liet.dialog.Permission2Dialog;
import com.android.eyeshield.liet.dialog.SignHintDialog;
import com.android.eyeshield.liet.view.ImageWithText;
import com.android.eyeshield.liet.view.NoSlidingViewPager;
import com.android.eyeshield.liet.view.SwitchButton;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen activity; the order in which the service, the manager's listeners, the delayed
 * dialog chain and the banner loop are started in onCreate decides when each control becomes
 * active.
 */
public class LiteActivity extends BaseActivity {
    /**
     * Message code for the banner auto-advance; UIMyHandler ignores messages with any other what
     * value.
     */
    private static final int UPDATE_LOOP = 9999;
    /**
     * Main-thread handler for one-shot delayed tasks: the 3 s dialog chain, the 100 ms switch
     * setup and the 500 ms ad after a permission result. onDestroy clears it so none of them runs
     * after the activity is gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SwitchButton eyeSwitchBtn, notifySwitchBtn;
    private TextView systemLightProgressText, eyeProgressText;

    private SeekBar seekBarSettingLight, seekBarEyeLight;
    /**
     * Null until initEyeProtectDataView copies it from the application once the manager reports
     * the service ready.
     */
    private EyeService service;
    private EyeProtectManager eyeProtectManager;
    private LinearLayout loopPagerHint;
    private NoSlidingViewPager loopPager;

    private ScreenListener screenListener;
    /**
     * Starts true so the first onResume after creation counts as a return; onPause sets it and
     * onResume clears it.
     */
    private boolean isPaused = true;
    /**
     * Set by the screen-off callback and cleared in onResume, so the first resume after locking
     * can open the splash ad.
     */
    private boolean isLockScreen = false;
    private  ImageWithText eyeBlue, eyeOut, eyeSleep, eyeNight, eyeGame;


    /**
     * The listener ignores isChecked and toggles from the manager's own overlay state. If the
     * filter view is present it removes the overlay and darkness, resets all mode images and saves
     * "off"; otherwise it tries to show the overlay in the current color and, only when that
     * succeeds, adds the darkness layer, highlights the matching mode image and saves "on". The
     * overlay check only opens the system settings page when permission is missing, and the toggle
     * still runs right after it.
     */
    private void setEyeSwitchListener(){
        eyeSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                checkOverlayPermission();
                if(service == null)
                    return;
                if(eyeProtectManager.isAddEyeProtectView()) {
                    service.removeView();
                    service.removeScreenDarkness();
                    setEyeModeImage(true);
                    Utils.put(LiteActivity.this,"IS_OPEN_EYE_PROTECT" ,"off");
                } else {
                    boolean showEyeView = service.showEyeView(eyeProtectManager.getCurrentColor());
                    if(showEyeView){
                        service.showScreenDarkness();
                        setEyeModeImage(false);
                        Utils.put(LiteActivity.this,"IS_OPEN_EYE_PROTECT" ,"on");
                    }
                }
            }
        });

    }

    /**
     * Shows progress as a whole percentage of max with integer division; for example progress 37
     * with max 150 gives 3700 / 150 = 24, shown as "24%". The bar's max must be above 0.
     */
    private void setProgressText(TextView textView, SeekBar seekBar){
        textView.setText((seekBar.getProgress()*100/seekBar.getMax())+"%");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched before anything else because the service start, the seek bar handlers and the
        // listener registrations below all go through this manager.
        eyeProtectManager = EyeProtectManager.getManager(this);


        // Starts EyeService with an extra that marks the start as coming from this screen; a
        // failure to start is only printed and onCreate continues without the service.
        try{
            Intent start = new Intent(this,EyeService.class);
            start.putExtra("IS_FORM_LTE_MAIN",true);
            startService(start);
        }catch (Exception e){
            e.printStackTrace();
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lite);
        // Pads the root by the status-bar height so the content starts below the status bar.
        findViewById(R.id.root_layout).setPadding(0,Utils.getStatusBarHeight(this),0,0);
        eyeSwitchBtn = findViewById(R.id.switch_button);
        notifySwitchBtn = findViewById(R.id.switch_button_notify);
        systemLightProgressText = findViewById(R.id.system_light_progress_text);
        eyeProgressText = findViewById(R.id.eye_progress_text);

        TextView view = findViewById(R.id.eye_top_title);
        view.setText(Utils.getTopTitleName(this));

        findViewById(R.id.root_layout).setPadding(0,Utils.getStatusBarHeight(this),0,0);
        // Sets a default color now; initEyeProtectDataView later replaces it with the saved mode
        // color once the service is ready.
        eyeProtectManager.setCurrentColorToDefault();
        findViewById(R.id.phone_use_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiteActivity.this,UseTimeActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiteActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
            }
        });

        // The sign entry is visible only when the application reports products enabled; the click
        // handler checks the same flag again at click time and otherwise shows a fixed toast.
        if(EyeApplication.getmInstance().isShowProduct()){
            findViewById(R.id.sign_get_money).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sign_get_money).setVisibility(View.GONE);
        }
        findViewById(R.id.sign_get_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(EyeApplication.getmInstance().isShowProduct()){
                    Intent intent = new Intent(LiteActivity.this,SignActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(LiteActivity.this.getApplication(),"\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5",Toast.LENGTH_SHORT).show();
                }

            }
        });


        seekBarSettingLight = findViewById(R.id.change_light);
        // Darkness bar: only user drags change the overlay, so the setProgress call made while
        // restoring saved values does not reapply it, and the level is saved once when the touch
        // ends rather than on every step.
        seekBarSettingLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    if(service == null)
                        return;
                    // Converts the bar position into an alpha through the manager, using the
                    // darkness range constant as the target range.
                    float alpha = eyeProtectManager.changeProgressToAlpha(progress,EyeProtectManager.DARKNESS_CHANGE_AREA);
                    service.changeScreenDarknessBackground(alpha);
                    setProgressText(systemLightProgressText,seekBarSettingLight);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Each drag begins with the overlay-permission check, which opens the system
                // settings page when drawing over other apps is not allowed.
                checkOverlayPermission();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                eyeProtectManager.storageScreenDarknessProgress(LiteActivity.this,seekBar.getProgress());
            }
        });

        // When a navigation bar is present its height is handed to the manager, which keeps it for
        // laying out the overlay.
        if(Utils.navigationBarExist2(this)){
            int height = Utils.getDaoHangHeight(this);
            eyeProtectManager.setBottomNavH(this,height);
        }

        // The mode buttons and the filter-strength bar are wired now, before the service exists;
        // their handlers check service for null and do nothing useful until it is set.
        initEyeProtectViewAndProgressView();

        // The login listener's callbacks are all empty; it is registered before the login starts
        // and removed in onDestroy.
        eyeProtectManager.setLoginListener(loginListener);
        eyeProtectManager.initLoginWithUserId(this,false);
        // Screen-off events set isLockScreen for onResume to read; onDestroy unregisters the
        // receiver.
        screenListener = new ScreenListener(this);
        screenListener.begin(screenStateListener);

        // With ads enabled the loop pager is built later from the banner ad's callbacks, with or
        // without an ad page; otherwise it is built at once with no ad page.
        if(EyeApplication.getmInstance().isShowAd()){
            initBannerAdView();
        } else {
            initLoopPager(null);
        }
        // Waits 3 s before starting the dialog chain; the task is posted on handler, so onDestroy
        // cancels it if the activity closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When Utils.isShowPer holds, the permission explanation dialog comes first.
                // Dismissing it either requests the required permissions with code 1001, after
                // which onRequestPermissionsResult loads the ad, or shows the video ad directly
                // when they are already granted. A BadTokenException, thrown when the window can
                // no longer host a dialog, is printed and the chain stops there.
                if(Utils.isShowPer(LiteActivity.this)){
                    try{
                        Permission2Dialog dialog = new Permission2Dialog(LiteActivity.this);
                        dialog.showDialog();
                        dialog.setShowCallback(new BasePopup.ShowCallback(){
                            @Override
                            public void onShow() {
                            }

                            @Override
                            public void onDismiss() {
                                if(!CheckPermission.checkMustPermission(LiteActivity.this)){
                                    CheckPermission.requestMustPermission(LiteActivity.this,1001);
                                }else {
                                    getAD();
                                }
                            }
                        });
                    }catch (WindowManager.BadTokenException e){
                        e.printStackTrace();
                    }
                } else {
                    // On later launches the sign hint appears at most once a day and only when
                    // products are enabled; a logged-in user whose sign info reports 1 skips it
                    // and gets the ad at once. On first launch the hint is skipped and the
                    // permission check runs directly.
                    if(!Utils.isFirstOpen(LiteActivity.this)){
                        boolean shouldShowSignHintToday = EyeProtectManager.getManager(LiteActivity.this).shouldShowSignHintToday(LiteActivity.this);
                        if(shouldShowSignHintToday && EyeApplication.getmInstance().isShowProduct()){
                            boolean loginState = EyeProtectManager.getManager(LiteActivity.this).getLoginState();
                            if(loginState &&
                                    EyeProtectManager.getManager(LiteActivity.this).getSignUserInfo().getHasSign() == 1){
                                // already signed in today, no hint needed
                                getAD();
                                return;
                            }
                            // The sign hint's dismiss callback runs the same permission-or-ad step
                            // as the permission dialog above.
                            SignHintDialog dialog = new SignHintDialog(LiteActivity.this);
                            try {
                                dialog.showDialogAtCenter();
                                // Marked as shown for today right after it appears and before the
                                // dismiss callback is attached.
                                EyeProtectManager.getManager(LiteActivity.this).setShowSignHintTodayFalse(LiteActivity.this);
                                dialog.setShowCallback(new BasePopup.ShowCallback(){
                                    @Override
                                    public void onShow() {
                                    }

                                    @Override
                                    public void onDismiss() {
                                        if(!CheckPermission.checkMustPermission(LiteActivity.this)){
                                            CheckPermission.requestMustPermission(LiteActivity.this,1001);
                                        }else {
                                            getAD();
                                        }
                                    }
                                });
                            }catch (WindowManager.BadTokenException e){
                                e.printStackTrace();
                            }
                        } else {
                            getAD();
                        }
                    }else {
                        // First launch: request the required permissions with code 1001, or show
                        // the ad when they are already granted.
                        if(!CheckPermission.checkMustPermission(LiteActivity.this)){
                            CheckPermission.requestMustPermission(LiteActivity.this,1001);
                        }else {
                            getAD();
                        }
                    }
                }
            }
        },3000);

        // Registered last; its onServiceReady runs initEyeProtectDataView, the only place where
        // service gets assigned.
        eyeProtectManager.setMainListener(mainListener);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // occasionally show the splash ad when returning from background or lock screen
        if((isPaused && EyeProtectManager.getManager(this).isNeedShowAdOpenAppFromServices() ||
                isLockScreen) && Math.random()>0.2) {
            // The test above groups as ((isPaused && the manager's flag) || isLockScreen) && a
            // random draw above 0.2, so about four in five qualifying resumes open
            // StartLogoActivity with show_ad set; a failure to start it is printed and ignored.
            try {
                Intent intent = new Intent(this, StartLogoActivity.class);
                intent.putExtra("show_ad", true);
                startActivity(intent);
                UmengLog.logEvent(this,UmengLog.ID.NOTIFY_APP_AD);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The flag and both state fields are reset on every resume whether or not the splash
        // opened, so each pause or screen lock can lead to at most one splash launch.
        EyeProtectManager.getManager(this).setNeedShowAdOpenAppFromServices(false);
        isPaused = false;
        isLockScreen = false;
        // After the user was sent to the accessibility settings, the flag is used up once here and
        // the top filter view is reset, but only while the overlay is shown and the service
        // exists.
        if(eyeProtectManager.isReadyToSetAccessiblityPermission()){
            eyeProtectManager.setReadyToSetAccessiblityPermission(false);
            EyeService service = EyeApplication.getmInstance().getEyeService();
            if(service!= null && eyeProtectManager.isAddEyeProtectView()){
                service.resetTopEyeView();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * For code 1001 one toast appears if any permission was denied; the loop stops at the first
     * denial, and an empty result array shows nothing. The steps after that run for every request
     * code: the permission dialog shows again while Utils.isShowPer holds, and the video ad is
     * requested 500 ms later.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(1001 == requestCode){
            for(int r:grantResults){
                if(r != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(LiteActivity.this, getResources().getString(R.string.deny_permission_hint), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
        if(Utils.isShowPer(this)){
            Permission2Dialog dialog = new Permission2Dialog(LiteActivity.this);
            dialog.showDialog();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAD();
            }
        },500);
    }


    /**
     * Every callback is empty here; the listener exists so it can be handed to the manager in
     * onCreate and removed in onDestroy.
     */
    private final EyeProtectManager.LoginListener loginListener = new EyeProtectManager.LoginListener() {
        @Override
        public void onWXLogin(String userInfo) {

        }

        @Override
        public void onGetToken(String token, String openid) {

        }

        @Override
        public void onGetMoneyResult(int result) {

        }

        @Override
        public void onExit() {

        }

        @Override
        public void onWXLoginError(String result) {

        }

        @Override
        public void onTaskList(List<TaskAdModel> result) {

        }

        @Override
        public void onSyncTask(String result) {
        }
    };

    /**
     * Called by the service when the filter state changes outside this screen, so the switch
     * follows it; registered at the end of initEyeProtectDataView and removed in onDestroy.
     */
    private final EyeService.NotifyEyeStateChangerListener listener = new EyeService.NotifyEyeStateChangerListener() {
        @Override
        public void eyeStateChanged(boolean isEyeProtect) {
            setEyeSwitchBtnState("listener");
        }
    };


    /**
     * Loads the interstitial at once when the mediation config is already present; otherwise it
     * registers mSettingConfigCallback, whose configLoad performs the same load, and onDestroy
     * unregisters it.
     */
    private void loadAdWithCallback() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            EyeLog.logi("load ad \u5f53\u524dconfig\u914d\u7f6e\u5b58\u5728\uff0c\u76f4\u63a5\u52a0\u8f7d\u5e7f\u544a");
            loadAd();
        } else {
            EyeLog.logi("load ad \u5f53\u524dconfig\u914d\u7f6e\u4e0d\u5b58\u5728\uff0c\u6b63\u5728\u8bf7\u6c42config\u914d\u7f6e....");
            // load the ad once the config has arrived
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    /**
     * Kept in a field so that onDestroy can unregister this exact instance.
     */
    private final GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {

        @Override
        public void configLoad() {
            EyeLog.logi("load ad \u5728config \u56de\u8c03\u4e2d\u52a0\u8f7d\u5e7f\u544a");
            loadAd();
        }
    };

    /**
     * Builds a portrait interstitial slot with 600x600 images, half volume, the saved sign_user_id
     * (the empty default when none is stored) and a reward amount of 3. The ad is shown as soon as
     * it loads and reports ready; every other outcome, including load and show failures, is only
     * logged.
     */
    private void loadAd(){
        GMInterstitialFullAd mInterstitialAd = new GMInterstitialFullAd(this,"100000786");
        String sign_user_id = (String) Utils.get(this,"sign_user_id","");
        int rewardAmount = 3;
        GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .setVolume(0.5f)
                .setUserID(sign_user_id)
                .setRewardName("\u91d1\u5e01")
                .setRewardAmount(rewardAmount)
                .setOrientation(Configuration.ORIENTATION_PORTRAIT)
                .build();
        mInterstitialAd.loadAd(adSlot, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullLoadFail(AdError adError) {
                EyeLog.logi("gromore onInterstitialLoadFail:" + adError);
            }


            @Override
            public void onInterstitialFullAdLoad() {
                EyeLog.logi("gromore onInterstitialLoad");
                // When the ad is not ready after loading, no listener is attached and nothing is
                // shown.
                if (mInterstitialAd.isReady()) {
                    mInterstitialAd.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {

                        @Override
                        public void onInterstitialFullShow() {
                            EyeLog.logi("gromore onInterstitialFullShow");
                        }

                        @Override
                        public void onInterstitialFullShowFail(AdError adError) {
                            EyeLog.logi("gromore onInterstitialShowFail:" + adError);
                        }

                        @Override
                        public void onInterstitialFullClick() {

                        }

                        @Override
                        public void onInterstitialFullClosed() {
                            EyeLog.logi("gromore onInterstitialClosed");
                        }

                        @Override
                        public void onAdOpened() {
                            EyeLog.logi("gromore onAdOpened");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            EyeLog.logi("gromore onAdLeftApplication");
                        }

                        @Override
                        public void onRewardVerify(RewardItem rewardItem) {

                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onVideoError() {

                        }

                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                    mInterstitialAd.showAd(LiteActivity.this);
                }
            }

            @Override
            public void onInterstitialFullCached() {
                EyeLog.logi("gromore onInterstitialFullCached");
            }
        });

    }


    /**
     * Requests one full-screen video ad per call and shows it as soon as it loads; errors and
     * cache events are only logged, so a failed load leaves the screen as it is. Called from the
     * dialog chain in onCreate and after every permission result.
     */
    private void getAD(){
        EyeLog.logi("start ---getAD---");
        final TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(LiteActivity.this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("946970980")
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                EyeLog.logi("getAD:"  + code + ",msg:" + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                EyeLog.logi("getAD onFullScreenVideoAdLoad");
                ad.showFullScreenVideoAd(LiteActivity.this);
            }

            @Override
            public void onFullScreenVideoCached() {
                EyeLog.logi("getAD onFullScreenVideoCached1");
            }
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                EyeLog.logi("getAD onFullScreenVideoCached2");
            }
        });


    }





    /**
     * Fires when the manager reports EyeService ready; this listener is the only trigger of
     * initEyeProtectDataView in this class.
     */
    private final EyeProtectManager.MainListener mainListener = new EyeProtectManager.MainListener() {
        @Override
        public void onServiceReady() {
            initEyeProtectDataView();
        }
    };


    /**
     * Runs only after the service is ready, because it takes the service from the application and
     * uses it without a null check.
     */
    private void initEyeProtectDataView(){
        service = EyeApplication.getmInstance().getEyeService();
        service.initEyeTimeData();
        // Restores the saved darkness level in the order bar position, overlay alpha, label, so
        // the label reads the restored position.
        int screenDarknessProgress = eyeProtectManager.getDarknessProgress();
        seekBarSettingLight.setProgress(screenDarknessProgress);
        float alpha = eyeProtectManager.changeProgressToAlpha(screenDarknessProgress,EyeProtectManager.DARKNESS_CHANGE_AREA);
        service.changeScreenDarknessBackground(alpha);
        setProgressText(systemLightProgressText,seekBarSettingLight);

        // Same restore for the filter strength, mapping through the eye range constant and
        // changing the filter background instead of the darkness layer.
        int progress = eyeProtectManager.getEyeProtectProgress();
        seekBarEyeLight.setProgress(progress);
        float eyeProtectAlpha = eyeProtectManager.changeProgressToAlpha(progress,EyeProtectManager.EYE_CHANGE_AREA);
        service.changeEyeProtectBackground(eyeProtectAlpha);
        setProgressText(this.eyeProgressText,seekBarEyeLight);

        // Replaces the default color set in onCreate with the saved mode color before any overlay
        // is shown.
        int eyeProtectModeColor = eyeProtectManager.getEyeProtectModeColor(this);
        eyeProtectManager.setCurrentColor(eyeProtectModeColor);

        // If the saved setting is on and the overlay is absent it is shown in that color with the
        // darkness layer; if the overlay is already present only the mode image is refreshed. A
        // failed show leaves the images untouched.
        if(Utils.isEyeOpenON(this)){
            if(!eyeProtectManager.isAddEyeProtectView()){
                boolean showEyeView = service.showEyeView(eyeProtectManager.getCurrentColor());
                if(showEyeView){
                    service.showScreenDarkness();
                    setEyeModeImage(false);
                }
            } else {
                setEyeModeImage(false);
            }
        }
        // 100 ms later the switch is set from the overlay state and only then are the eye switch
        // and notification listeners attached, so on the first run the initial setCurStatus calls
        // reach no listener of this class.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setEyeSwitchBtnState("connection");
                setEyeSwitchListener();
                initNotifyState();
            }
        },100);

        service.setNotifyEyeStateChangerListener(listener);
    }

    /**
     * Undoes what onCreate and the ready callback registered: the config callback, pending
     * runnables, the banner loop message, the login listener and the screen receiver; the main
     * listener and the service's state listener are removed inside a try, so a failure there is
     * only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        handler.removeCallbacksAndMessages(null);
        updateHandler.removeCallbacksAndMessages(null);
        eyeProtectManager.removeLoginListener(loginListener);
        screenListener.unregisterListener();
        try {
            eyeProtectManager.setMainListener(null);
            if(service!=null){
                service.removeNotifyEyeStateChangerListener();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies the saved notification setting to the service, the switch and the label, then
     * attaches the switch listener; while service is null it returns before any of this, leaving
     * the switch without a listener.
     */
    private void initNotifyState() {
        if(service == null)
            return;
        boolean isNotifyOpenON = Utils.isNotifyOpenON(this);
        if(isNotifyOpenON){
            service.addNotify();
            EyeLog.logi("initNotifyState on");
            notifySwitchBtn.setCurStatus(SwitchButton.State.OPEN);
        } else {
            service.removeNotify();
            EyeLog.logi("initNotifyState off");
            notifySwitchBtn.setCurStatus(SwitchButton.State.CLOSE);
        }
        initNotifyOpenCloseBtnText(isNotifyOpenON);
        initNotifySwitchListener();
    }

    private void initNotifyOpenCloseBtnText(boolean isNotifyOpenON){
        TextView textView = findViewById(R.id.check_notify_state);
        if(isNotifyOpenON){
            textView.setText(getResources().getString(R.string.open_notify));
        } else {
            textView.setText(getResources().getString(R.string.close_notify));
        }
    }

    /**
     * Like the eye switch, the direction comes from the manager's isNotifying, not from isChecked.
     * When system notifications are disabled the user gets a toast and the app details page, but
     * the toggle and the saved "on"/"off" value still change right after.
     */
    private void initNotifySwitchListener() {
        notifySwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(!NotificationsUtils.areNotificationsEnabled(LiteActivity.this)){
                    Toast.makeText(LiteActivity.this,getResources().getString(R.string.open_notify),Toast.LENGTH_SHORT).show();
                    AppDetailUtils.getPermission(LiteActivity.this);
                }
                if(service == null)
                    return;
                if(!eyeProtectManager.isNotifying()) {
                    service.addNotify();
                    Utils.put(LiteActivity.this,"IS_OPEN_NOTIFY" ,"on");
                    initNotifyOpenCloseBtnText(true);
                } else {
                    service.removeNotify();
                    Utils.put(LiteActivity.this,"IS_OPEN_NOTIFY" ,"off");
                    initNotifyOpenCloseBtnText(false);
                }
            }
        });

    }

    /**
     * Each of the five mode buttons logs its own analytics event, runs the overlay check and asks
     * the service to show the filter in that mode's color. Only when the show succeeds is the mode
     * index stored, the switch synced and that mode's image highlighted; before the service is
     * ready a click does nothing beyond the check.
     */
    private void initEyeProtectViewAndProgressView(){
        eyeBlue = findViewById(R.id.ff_eye_blue);
        eyeBlue.addItem(R.mipmap.ff_blue_n,getResources().getString(R.string.ff_blue));
        eyeBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengLog.logEvent(LiteActivity.this,UmengLog.ID.EYE_MODE_1);
                checkOverlayPermission();
                if (service != null) {
                    boolean showEyeView = service.showEyeView(getResources().getColor(R.color.ff_blue));
                    if(showEyeView){
                        eyeProtectManager.setCurrentColorByIndex(EyeProtectManager.FF_BLUE);
                        setEyeSwitchBtnState("click");
                        setEyeModeImage(false);
                    }
                }
            }
        });

        // Same flow as the first button, with the ff_out color and index FF_OUT.
        eyeOut = findViewById(R.id.ff_eye_out);
        eyeOut.addItem(R.mipmap.ff_out_n,getResources().getString(R.string.ff_out));
        eyeOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengLog.logEvent(LiteActivity.this,UmengLog.ID.EYE_MODE_2);
                checkOverlayPermission();
                if (service != null) {
                    boolean showEyeView = service.showEyeView(getResources().getColor(R.color.ff_out));
                    if(showEyeView){
                        eyeProtectManager.setCurrentColorByIndex(EyeProtectManager.FF_OUT);
                        setEyeSwitchBtnState("click");
                        setEyeModeImage(false);
                    }
                }
            }
        });

        // Same flow, with the ff_sleep color and index FF_SLEEP.
        eyeSleep = findViewById(R.id.ff_eye_sleep);
        eyeSleep.addItem(R.mipmap.ff_sleep_n,getResources().getString(R.string.ff_sleep));
        eyeSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengLog.logEvent(LiteActivity.this,UmengLog.ID.EYE_MODE_3);
                checkOverlayPermission();
                if (service != null) {
                    boolean showEyeView = service.showEyeView(getResources().getColor(R.color.ff_sleep));
                    if(showEyeView){
                        eyeProtectManager.setCurrentColorByIndex(EyeProtectManager.FF_SLEEP);
                        setEyeSwitchBtnState("click");
                        setEyeModeImage(false);
                    }
                }

            }
        });

        // Same flow, with the ff_night color and index FF_NIGHT.
        eyeNight = findViewById(R.id.ff_eye_night);
        eyeNight.addItem(R.mipmap.ff_night_n,getResources().getString(R.string.ff_night));
        eyeNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengLog.logEvent(LiteActivity.this,UmengLog.ID.EYE_MODE_4);
                checkOverlayPermission();
                if (service != null) {
                    boolean showEyeView = service.showEyeView(getResources().getColor(R.color.ff_night));
                    if(showEyeView){
                        eyeProtectManager.setCurrentColorByIndex(EyeProtectManager.FF_NIGHT);
                        setEyeSwitchBtnState("click");
                        setEyeModeImage(false);
                    }
                }

            }
        });


        // Same flow, with the ff_game color and index FF_GAME.
        eyeGame = findViewById(R.id.ff_eye_game);
        eyeGame.addItem(R.mipmap.ff_game_n,getResources().getString(R.string.ff_game_mode));
        eyeGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengLog.logEvent(LiteActivity.this,UmengLog.ID.EYE_MODE_5);
                checkOverlayPermission();
                if (service != null) {
                    boolean showEyeView = service.showEyeView(getResources().getColor(R.color.ff_game));
                    if(showEyeView){
                        eyeProtectManager.setCurrentColorByIndex(EyeProtectManager.FF_GAME);
                        setEyeSwitchBtnState("click");
                        setEyeModeImage(false);
                    }
                }

            }
        });


        // Filter-strength bar: follows the darkness bar's pattern of applying only user changes
        // and saving once on release, but maps through the eye range constant and changes the
        // filter background.
        seekBarEyeLight = findViewById(R.id.change_eye_light);
        seekBarEyeLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    if(service == null)
                        return;
                    float alpha = eyeProtectManager.changeProgressToAlpha(progress,EyeProtectManager.EYE_CHANGE_AREA);
                    service.changeEyeProtectBackground(alpha);
                    setProgressText(eyeProgressText,seekBarEyeLight);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                checkOverlayPermission();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                eyeProtectManager.storageEyeProtectProgress(LiteActivity.this,seekBar.getProgress());
            }
        });

    }

    /**
     * From API 23 on, when drawing over other apps is not allowed, opens the system overlay
     * settings page for this package with request code 10. Below API 23 it does nothing. It never
     * blocks, so callers continue at once whether or not permission was granted.
     */
    private void checkOverlayPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the id "package/canonical class name", for example "pkg/x.y.Z", and returns true only
     * when accessibility is globally enabled (value 1) and that id appears, ignoring case, in the
     * colon-separated list of enabled services. A missing enabled setting leaves the value at 0,
     * so the result is false.
     */
    public static boolean isAccessibilitySettingsOn(Context mContext, Class<? extends AccessibilityService> clazz) {
        int accessibilityEnabled = 0;
        final String service = mContext.getPackageName() + "/" + clazz.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Sets the switch from the manager's overlay state, not from any argument; from only labels
     * the log line. Does nothing while service is null.
     */
    private void setEyeSwitchBtnState(String from){
        if(service == null)
            return;
        if(eyeProtectManager.isAddEyeProtectView()){
            EyeLog.logi("setEyeSwitchBtnState on--->"+from);
            eyeSwitchBtn.setCurStatus(SwitchButton.State.OPEN);
        } else {
            eyeSwitchBtn.setCurStatus(SwitchButton.State.CLOSE);
            EyeLog.logi("setEyeSwitchBtnState off--->"+from);
        }
    }


    /**
     * With true, the five mode images are reset and the intro text is blanked; otherwise exactly
     * one image is highlighted according to the current color, and a color matching no mode
     * changes nothing.
     */
    private void setEyeModeImage(boolean isAllImageN){
        if(isAllImageN){
            eyeBlue.setImageView(R.mipmap.ff_blue_n);
            eyeOut.setImageView(R.mipmap.ff_out_n);
            eyeSleep.setImageView(R.mipmap.ff_sleep_n);
            eyeNight.setImageView(R.mipmap.ff_night_n);
            eyeGame.setImageView(R.mipmap.ff_game_n);

            TextView view = findViewById(R.id.eye_hield_mode_intr);
            view.setText(" ");
            return;
        }
        // Compares the current color with each mode's color in a fixed order; the first match wins
        // and the other four images are reset.
        int currentColor = eyeProtectManager.getCurrentColor();
        if(currentColor == eyeProtectManager.getColorByNum(EyeProtectManager.FF_BLUE)){
            eyeBlue.setImageView(R.mipmap.ff_blue_p);
            eyeOut.setImageView(R.mipmap.ff_out_n);
            eyeSleep.setImageView(R.mipmap.ff_sleep_n);
            eyeNight.setImageView(R.mipmap.ff_night_n);
            eyeGame.setImageView(R.mipmap.ff_game_n);
            TextView view = findViewById(R.id.eye_hield_mode_intr);
            view.setText(getResources().getString(R.string.ff_blue_intr));
            return;
        }
        if(currentColor == eyeProtectManager.getColorByNum(EyeProtectManager.FF_OUT)){
            eyeBlue.setImageView(R.mipmap.ff_blue_n);
            eyeOut.setImageView(R.mipmap.ff_out_p);
            eyeSleep.setImageView(R.mipmap.ff_sleep_n);
            eyeNight.setImageView(R.mipmap.ff_night_n);
            eyeGame.setImageView(R.mipmap.ff_game_n);


            TextView view = findViewById(R.id.eye_hield_mode_intr);
            view.setText(getResources().getString(R.string.ff_out_intr));
            return;
        }
        if(currentColor == eyeProtectManager.getColorByNum(EyeProtectManager.FF_SLEEP)){
            eyeBlue.setImageView(R.mipmap.ff_blue_n);
            eyeOut.setImageView(R.mipmap.ff_out_n);
            eyeSleep.setImageView(R.mipmap.ff_sleep_p);
            eyeNight.setImageView(R.mipmap.ff_night_n);
            eyeGame.setImageView(R.mipmap.ff_game_n);

            TextView view = findViewById(R.id.eye_hield_mode_intr);
            view.setText(getResources().getString(R.string.ff_sleep_intr));
            return;

        }
        if(currentColor == eyeProtectManager.getColorByNum(EyeProtectManager.FF_NIGHT)){
            eyeBlue.setImageView(R.mipmap.ff_blue_n);
            eyeOut.setImageView(R.mipmap.ff_out_n);
            eyeSleep.setImageView(R.mipmap.ff_sleep_n);
            eyeNight.setImageView(R.mipmap.ff_night_p);
            eyeGame.setImageView(R.mipmap.ff_game_n);

            TextView view = findViewById(R.id.eye_hield_mode_intr);
            view.setText(getResources().getString(R.string.ff_night_intr));
            return;

        }
        if(currentColor == eyeProtectManager.getColorByNum(EyeProtectManager.FF_GAME)){
            eyeBlue.setImageView(R.mipmap.ff_blue_n);
            eyeOut.setImageView(R.mipmap.ff_out_n);
            eyeSleep.setImageView(R.mipmap.ff_sleep_n);
            eyeNight.setImageView(R.mipmap.ff_night_n);
            eyeGame.setImageView(R.mipmap.ff_game_p);

            TextView view = findViewById(R.id.eye_hield_mode_intr);
            view.setText(getResources().getString(R.string.ff_game_intr));
            return;

        }

    }

    /**
     * Builds the banner pager: the first image page is always present, the sign page is added when
     * products are enabled, and an ad page is added when adView is not null, so there are one to
     * three pages. Calling it again replaces the pages and restarts the single auto-advance loop.
     */
    private void initLoopPager(View adView){
        loopPagerHint = findViewById(R.id.loop_pager_hint);
        loopPager = findViewById(R.id.loop_pager);


        View loopPagerRoot = findViewById(R.id.loop_pager_root);

        int width = Utils.getWidth(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loopPagerRoot.getLayoutParams();
        // The box spans the screen width less two padding_15 margins at a 500:150 ratio; for a
        // 1080 px screen and 45 px padding, width is 990 and height 990 * 150 / 500 = 297.
        layoutParams.width = width - (int)(getResources().getDimension(R.dimen.padding_15)*2);
        layoutParams.height = layoutParams.width*150/500;
        layoutParams.gravity = Gravity.CENTER;
        loopPagerRoot.setLayoutParams(layoutParams);

        ArrayList<View> list = new ArrayList<View>();
        View formLogoView = getViewPagerItem(this, R.mipmap.eye_show_banner_1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        list.add(formLogoView);
        if(EyeApplication.getmInstance().isShowProduct()){
            View signView = getViewPagerItem(this, R.mipmap.eye_show_banner, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is checked again at click time, so a page built while products were
                    // enabled shows the fixed toast once they are disabled.
                    if(EyeApplication.getmInstance().isShowProduct()){
                        Intent intent = new Intent(LiteActivity.this,SignActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(LiteActivity.this.getApplication(),"\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            list.add(signView);
        }
        // The ad view is wrapped in a centered FrameLayout so it keeps its rendered size inside
        // the page.
        if(adView!=null){
            FrameLayout adRoot = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            adRoot.addView(adView,params);
            list.add(adRoot);
        }

        MViewPagerAdapter adapter = new MViewPagerAdapter(list);
        loopPager.setAdapter(adapter);
        // pages change only through the timed loop
        loopPager.setScrollable(false);

        // Dots are rebuilt to match the page count and the first one is marked before the loop
        // starts.
        addTheItemHint(this,list.size(),loopPager);
        loopPager.setCurrentItem(0);
        setItemFocus(0);

        // Any queued step is cleared before a new one is sent, so a rebuild never runs two loops
        // at once.
        updateHandler.removeCallbacksAndMessages(null);
        sendMessageUpdateLoop();
    }



    /**
     * Captures the current page and the pager's child count in the message and sends it 8 s later;
     * the handler uses them to pick the next page. Does nothing before initLoopPager has found the
     * pager.
     */
    private void sendMessageUpdateLoop() {
        if(loopPager == null)
            return;
        Message msg = updateHandler.obtainMessage();
        msg.what = UPDATE_LOOP;
        msg.arg1 = loopPager.getCurrentItem();
        msg.arg2 = loopPager.getChildCount();
        updateHandler.sendMessageDelayed(msg,8000);
    }

    /**
     * Creates a plain image page; the click listener is attached only when one is given.
     */
    private View getViewPagerItem(Context context, int imageRes, View.OnClickListener clickListener){
        ImageView item = new ImageView(context);
        item.setImageResource(imageRes);
        if(clickListener != null)
            item.setOnClickListener(clickListener);
        return item;
    }

    /**
     * Clears the old dots and page listeners so a rebuild does not stack duplicates, then adds one
     * square dot per page with side padding_10 and margins of a third of it; a 30 px side gives 10
     * px on each side.
     */
    private void addTheItemHint(Context context, int count, ViewPager viewPager){
        loopPagerHint.removeAllViews();
        viewPager.clearOnPageChangeListeners();
        for (int i=0;i<count;i++){
            View item = new View(context);
            int hight = (int) context.getResources().getDimension(R.dimen.padding_10);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(hight,hight);
            layoutParams.leftMargin = hight/3;
            layoutParams.rightMargin = layoutParams.leftMargin;
            item.setLayoutParams(layoutParams);
            loopPagerHint.addView(item);
        }
        // Page changes from the loop move the highlighted dot through setItemFocus.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setItemFocus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The dot at position gets the permission_pager_hint_n background and every other dot gets
     * permission_pager_hint_f; a position beyond the dot count marks none.
     */
    private void setItemFocus(int position){
        for (int i=0;i<loopPagerHint.getChildCount();i++){
            View item = loopPagerHint.getChildAt(i);
            if(i == position){
                item.setBackgroundResource(R.drawable.permission_pager_hint_n);
            } else {
                item.setBackgroundResource(R.drawable.permission_pager_hint_f);
            }
        }
    }
    /**
     * Only screen-off is used: it sets isLockScreen, which onResume reads and clears.
     */
    private final ScreenListener.ScreenStateListener screenStateListener = new ScreenListener.ScreenStateListener() {
        @Override
        public void onScreenOn() {
        }

        @Override
        public void onScreenOff() {
            isLockScreen = true;
        }

        @Override
        public void onUserPresent() {

        }
    };

    /**
     * Drives the banner auto-advance; onDestroy clears its queue.
     */
    private final UIHandler<LiteActivity> updateHandler = new UIMyHandler(this);

    /**
     * Static handler that reaches the activity only through ref.get(), so a queued loop message
     * does not hold the activity.
     */
    private static class UIMyHandler extends UIHandler<LiteActivity>{

        UIMyHandler(LiteActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the owner is gone the message is dropped and no new one is sent, which ends the
            // loop.
            LiteActivity reference = ref.get();
            if(reference == null)
                return;
            if(msg.what == UPDATE_LOOP){
                // At or past the last index the pager jumps to page 0 without animation, otherwise
                // it animates one page on; with arg2 = 2, arg1 = 0 moves to page 1, and arg1 = 1
                // satisfies 1 >= 1 and returns to page 0. Each step schedules the next.
                if(msg.arg1 >= msg.arg2 - 1) {
                    reference.loopPager.setCurrentItem(0,false);
                } else {
                    reference.loopPager.setCurrentItem(msg.arg1+1,true);
                }
                reference.sendMessageUpdateLoop();
            }
        }
    }



    /**
     * Loads one banner ad and builds the loop pager from its outcome: a load error, an empty
     * result or a render failure builds the pager without an ad page, and a successful render adds
     * the rendered view as a page.
     */
    private void initBannerAdView(){
        // For this one package name no ad is requested and the pager is built without an ad page.
        if(getPackageName().equals("com.android.eyeshield.mi")){
            initLoopPager(null);
            return;
        }
        // Requests a single banner with an accepted size of 320x110 and deep links allowed.
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("945123686")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 110)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                EyeLog.logi("initBannerAdView load error : " + code + ", " + message);
                initLoopPager(null);
            }

            @Override
            public void onNativeExpressAdLoad(final List<TTNativeExpressAd> ads) {
                // An empty result falls back to the plain loop pager, as a load error does.
                if (ads == null || ads.size() == 0) {
                    initLoopPager(null);
                    return;
                }
                // Only the first ad of the list is used.
                TTNativeExpressAd mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        EyeLog.logi("initBannerAdView \u5e7f\u544a\u88ab\u70b9\u51fb");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        EyeLog.logi("initBannerAdView \u5e7f\u544a\u5c55\u793a");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        EyeLog.logi("initBannerAdView render fail:" + (code) + "," + msg);
                        initLoopPager(null);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // the rendered banner becomes an extra page of the loop pager
                        EyeLog.logi("initBannerAdView render suc width:" + width + ",height:" + height);
                        initLoopPager(view);
                    }
                });
                // Starts rendering; the outcome arrives through onRenderSuccess or onRenderFail
                // set above.
                mTTAd.render();

            }
        });
    }
}
