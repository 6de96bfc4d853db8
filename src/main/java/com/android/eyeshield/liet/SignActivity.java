/*
 * Runs a daily sign-in screen where a logged-in user watches a rewarded video ad to sign in, and a
 * list of ad tasks pays out for clicking other ads. Login goes through a WeChat auth request, and
 * the result comes back on the shared listener, which rebuilds the video ad, refreshes the balance
 * and fetches the task list. Task list results become TaskAdItemView rows. A row click loads a
 * full-screen or interaction ad through the openadsdk SDK, and clicking that ad reports the task
 * id through syncTaskResult. A main-thread Handler carries all listener work and the loading
 * timers, and onDestroy clears it and unregisters the listener.
 */
package com.android.eyeshield.liet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.chuanshanjia.VideoAd;
import com.android.eyeshield.liet.common.EyeLog;
import com.android.eyeshield.liet.common.TaskAdModel;
import com.android.eyeshield.liet.common.UmengLog;
import com.android.eyeshield.liet.common.Utils;
import com.android.eyeshield.liet.dialog.AdDialog;
import com.android.eyeshield.liet.dialog.ProgressDialog;
import com.android.eyeshield.liet.dialog.SignDialog;
import com.android.eyeshield.liet.view.TaskAdItemView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import easyjoy.ej.adcommon.AdListener;

import java.util.List;

public class SignActivity extends BaseActivity {
    private LinearLayout listRecord;
    /**
     * Shared by the listener's posts and the two loading timers in onCreate, so onDestroy can
     * cancel all pending work with one removeCallbacksAndMessages call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Spinner for the sign-in video ad. The 50 ms timer creates it only if the ad is not loaded
     * yet. adLoad, adError or the 8 s timer dismisses it.
     */
    private ProgressDialog dialog = null;
    /**
     * Registered in onCreate and removed in onDestroy. Every callback that touches views posts to
     * mainHandler first, so UI work runs on the main looper whichever thread calls it.
     */
    private final EyeProtectManager.LoginListener listener = new EyeProtectManager.LoginListener() {
        @Override
        public void onWXLogin(String userInfo) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A fresh VideoAd is built after login because the sign button shows the ad
                    // only once the user is logged in.
                    initShowVideoAd();
                    updateData();
                    // The login state is checked again so that a failed login doesn't request a
                    // task list.
                    if (EyeProtectManager.getManager(SignActivity.this).getLoginState()) {
                        EyeProtectManager.getManager(SignActivity.this).getTaskList(SignActivity.this);
                    }
                }
            });
        }

        @Override
        public void onExit() {

        }

        @Override
        public void onGetToken(String accessToken, String openId) {

        }

        @Override
        public void onWXLoginError(String exception) {

        }

        @Override
        public void onSyncTask(final String score) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SignActivity.this, "已获取奖励" + score + "元", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onGetMoneyResult(int status) {

        }

        @Override
        public void onTaskList(final List<TaskAdModel> taskAdModels) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only task ids 10, 13 and 14 reach updateTaskItem. For example, a list with
                    // ids 10, 11 and 13 updates or adds rows for 10 and 13 and drops 11.
                    for (TaskAdModel taskAdModel : taskAdModels) {
                        if (taskAdModel.getTaskId() != 10 && taskAdModel.getTaskId() != 13 && taskAdModel.getTaskId() != 14) {
                            continue;
                        }
                        updateTaskItem(taskAdModel);
                    }
                }
            });
        }
    };

    /**
     * Replaced on every initShowVideoAd call (onCreate, login, ad close), so the sign button
     * always checks the newest instance.
     */
    private VideoAd videoAd;
    private AdDialog adDialog;

    //穿山甲视频
    private TTFullScreenVideoAd mttFullVideoAd;

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Starts true, so the very first onResume after onCreate can also open the ad screen, not only
     * a return from the background.
     */
    private boolean isPaused = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag comes from EyeProtectManager. With Math.random() > 0.2, about four out of five
        // qualifying resumes start StartLogoActivity with show_ad set.
        if (isPaused && EyeProtectManager.getManager(SignActivity.this).isNeedShowAdOpenAppFromServices()) {
            if (Math.random() > 0.2) {
                try {
                    Intent intent = new Intent(SignActivity.this, StartLogoActivity.class);
                    intent.putExtra("show_ad", true);
                    startActivity(intent);
                    UmengLog.logEvent(this, UmengLog.ID.NOTIFY_APP_AD);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Cleared whether or not the ad screen was started, so one request triggers at most one
        // resume.
        EyeProtectManager.getManager(SignActivity.this).setNeedShowAdOpenAppFromServices(false);
        isPaused = false;
    }

    /**
     * Writes the balance only for a logged-in user. Otherwise the current_money text keeps
     * whatever the layout gave it. The balance is turned into a string by concatenation and
     * appended to the sgin_total_money label.
     */
    private void updateData() {
        if (!EyeProtectManager.getManager(this).getLoginState()) {
            return;
        }
        String moneyStr = EyeProtectManager.getManager(this).getSignUserInfo().getBalance() + "";
        TextView currentMoney = findViewById(R.id.current_money);
        currentMoney.setText(getResources().getString(R.string.sgin_total_money) + moneyStr);
    }

    /**
     * Matches rows by task id. An existing row is refreshed in place, and a missing one is
     * appended, except for id 14, which is refreshed when present but never added. For example, id
     * 13 with no row adds a new TaskAdItemView, while id 14 with no row changes nothing.
     */
    private void updateTaskItem(TaskAdModel taskAdModel) {
        // listRecord is assigned in onCreate. Until then there is no container to search, so the
        // update is dropped.
        if (listRecord == null) {
            return;
        }
        int count = listRecord.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = listRecord.getChildAt(i);
            if (view instanceof TaskAdItemView) {
                if (taskAdModel.getTaskId() == ((TaskAdItemView) view).getTaskAdModel().getTaskId()) {
                    ((TaskAdItemView) view).showTaskItem(taskAdModel, masonListener);
                    return;
                }
            }
        }
        //如果还没生成对应的item
        TaskAdItemView taskAdItemView;
        if (taskAdModel.getTaskId() != 14) {
            taskAdItemView = new TaskAdItemView(this);
            taskAdItemView.showTaskItem(taskAdModel, masonListener);
            listRecord.addView(taskAdItemView);
        }

    }

    /**
     * Row clicks route by task id. Id 10 loads a full-screen video and id 13 an interaction ad,
     * each reported later with the same id on ad click. Id 14 only logs an event here.
     */
    private final TaskAdItemView.MasonListener masonListener = new TaskAdItemView.MasonListener() {
        @Override
        public void onClick(TaskAdModel taskAdModel) {
            if (taskAdModel.getTaskId() == 10) {
                UmengLog.logEvent(SignActivity.this, UmengLog.ID.TASK_SCREEN_VIDEO);
                initScreenAd();
            } else if (taskAdModel.getTaskId() == 13) {
                UmengLog.logEvent(SignActivity.this, UmengLog.ID.TASK_INTER_ACTION);
                initTTInteractionAd();
            } else if (taskAdModel.getTaskId() == 14) {
                UmengLog.logEvent(SignActivity.this, UmengLog.ID.TASK_ONEWAY_REWARD);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengLog.logEvent(this, UmengLog.ID.SIGN_ACVTIVTY);
        setContentView(R.layout.activity_sign);
        // Built before the sign button's listener is set, so videoAd is already non-null when the
        // button or the timers read it.
        initShowVideoAd();
        // Top padding equal to the status bar height keeps the content below it.
        findViewById(R.id.root).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.today_sgin));

        findViewById(R.id.back_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        // Must be registered before any login or task request so their results reach this screen.
        EyeProtectManager.getManager(SignActivity.this).setLoginListener(listener);

        listRecord = findViewById(R.id.list_record);
        updateData();
        findViewById(R.id.today_sgin).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged out: send a WeChat auth request, or show a toast and stop if the
                        // app is absent. Logged in: the sign dialog appears only when the video ad
                        // has loaded, and its button plays the ad and closes the dialog.
                        if (!EyeProtectManager.getManager(SignActivity.this).getLoginState()) {
                            if (!EyeProtectManager.hasWeiXinApp(SignActivity.this)) {
                                Toast.makeText(SignActivity.this, "尚未安装微信，请安装后登录!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            EyeApplication.getmInstance().getWXApi().sendReq(req);
                        } else {
                            //播放广告
                            if (videoAd.isAdLoaded()) {
                                UmengLog.logEvent(SignActivity.this, UmengLog.ID.SIGN_REQUEST);
                                final SignDialog signDialog = new SignDialog(SignActivity.this);
                                signDialog.showDialog();
                                signDialog.setSignClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        videoAd.showAd(SignActivity.this, 0);
                                        signDialog.dismissDialog();

                                    }
                                });


                            } else {
                                Toast.makeText(SignActivity.this, getResources().getString(R.string.no_video_ad), Toast.LENGTH_SHORT).show();

                            }

                        }
                    }
                }
        );
        // After 50 ms, shows a spinner only if the video ad hasn't loaded yet, so a fast load
        // shows no spinner at all.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoAd == null || videoAd.isAdLoaded()) {
                    return;
                }
                dialog = ProgressDialog.createDialog(SignActivity.this);
                dialog.show();

            }
        }, 50);

        // After 8 s, a still-unloaded ad counts as a failure: the spinner is dismissed and the
        // no_video_ad toast is shown. If the ad loaded, the spinner is already gone and nothing
        // happens.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoAd == null || videoAd.isAdLoaded()) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(SignActivity.this, getResources().getString(R.string.no_video_ad), Toast.LENGTH_SHORT).show();
            }
        }, 8000);

        // A screen opened while already logged in fetches tasks here. Otherwise the task list
        // arrives through onWXLogin after login.
        if (EyeProtectManager.getManager(SignActivity.this).getLoginState()) {
            EyeProtectManager.getManager(SignActivity.this).getTaskList(SignActivity.this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the 50 ms and 8 s timers and any posted listener work, so none of them touch the
        // views of a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        // adDialog is set only after an interaction ad renders, so it is null if none was shown.
        if (adDialog != null) {
            adDialog.dismissDialog();
        }
        EyeProtectManager.getManager(SignActivity.this).removeLoginListener(listener);
    }

    /**
     * Each call replaces videoAd with a new instance and starts its load. The AdListener ties the
     * ad's lifecycle to the spinner and to the sign-in result.
     */
    public void initShowVideoAd() {
        videoAd = new VideoAd();
        videoAd.initAd(this, new AdListener() {
            @Override
            public void adLoad() {
                super.adLoad();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onRewarded() {
                super.onRewarded();
                UmengLog.logEvent(SignActivity.this, UmengLog.ID.SIGN_SUCCESS);
                // A completed reward counts as the sign-in. initLoginWithUserId is called with
                // true, then the success toast is shown.
                EyeProtectManager.getManager(SignActivity.this).initLoginWithUserId(SignActivity.this, true);
                Toast.makeText(SignActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void adClose() {
                super.adClose();
                // A played ad is not reused. Closing it builds and loads a new VideoAd for the
                // next sign attempt.
                initShowVideoAd();

            }

            @Override
            public void adError(String error) {
                super.adError(error);
                // A load error also ends the spinner, so the 8 s timer finds the ad still unloaded
                // and shows the same toast a second time.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                UmengLog.logEvent(SignActivity.this, UmengLog.ID.SIGN_AD_ERROR);
                Toast.makeText(SignActivity.this, getResources().getString(R.string.no_video_ad), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Task 10: loads a full-screen video with a spinner and plays it as soon as it loads. The
     * reward report to syncTaskResult happens only when the user clicks the video's bar, not on
     * completion.
     */
    private void initScreenAd() {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_FULLSCREEN_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(1080f, 1920f)
                .setOrientation(1)
                .build();

        // Dismissed in both onError and onFullScreenVideoAdLoad, so the spinner ends whichever way
        // the load finishes.
        final ProgressDialog progressDialog = ProgressDialog.createDialog(this);
        progressDialog.show();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                EyeLog.logi("initScreenAd onError code:" + code + ",message:" + message);
                Toast.makeText(SignActivity.this, getResources().getString(R.string.no_video_ad), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                EyeLog.logi("onFullScreenVideoAdLoad");
                progressDialog.dismiss();
                // Kept in a field so the loaded ad stays referenced while it plays.
                mttFullVideoAd = ad;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        EyeLog.logi("initScreenAd onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        EyeLog.logi("initScreenAd onAdVideoBarClick");
                        // Reports task 10. Any reward amount comes back through the listener's
                        // onSyncTask as a toast.
                        EyeProtectManager.getManager(SignActivity.this).syncTaskResult(SignActivity.this, 10);
                    }

                    @Override
                    public void onAdClose() {
                        EyeLog.logi("initScreenAd onAdClose");
                    }

                    @Override
                    public void onVideoComplete() {
                        EyeLog.logi("initScreenAd onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        EyeLog.logi("initScreenAd onSkippedVideo");
                    }
                });
                mttFullVideoAd.showFullScreenVideoAd(SignActivity.this);
            }

            @Override
            public void onFullScreenVideoCached() {
                EyeLog.logi("initScreenAd onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                EyeLog.logi("initScreenAd onFullScreenVideoCached");
            }
        });
    }

    //穿山甲
    private TTNativeExpressAd mTTAd;

    /**
     * Task 13: loads one interaction express ad, renders it, and shows the rendered view in an
     * AdDialog. Clicking the ad reports task 13.
     */
    private void initTTInteractionAd() {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);

        // setAdCount(1) matches the code below, which uses only the first ad in the list.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_INTERACTION_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 320)
                .setImageAcceptedSize(320, 320)
                .build();
        final ProgressDialog progressDialog = ProgressDialog.createDialog(this);
        progressDialog.show();
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                EyeLog.logi("initTTInteractionAd onError code:" + code + ",message:" + message);
                Toast.makeText(SignActivity.this, getResources().getString(R.string.no_video_ad), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                EyeLog.logi("initTTInteractionAd onNativeExpressAdLoad:  ");
                // With an empty or null list the spinner is dismissed and nothing is shown.
                if (ads == null || ads.size() == 0) {
                    progressDialog.dismiss();
                    return;
                }
                progressDialog.dismiss();
                mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        EyeLog.logi("TTInteractionAd 广告关闭");
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        EyeLog.logi("TTInteractionAd 广告被点击");
                        EyeProtectManager.getManager(SignActivity.this).syncTaskResult(SignActivity.this, 13);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        EyeLog.logi("TTInteractionAd 广告展示");
                    }

                    // A failed render only logs, so no dialog appears and no reward is reported.
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        EyeLog.logi("TTInteractionAd " + msg + " code:" + code);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        EyeLog.logi("TTInteractionAd 渲染成功");
                        // Stored in the field so onDestroy can dismiss the dialog if the activity
                        // ends while it is open.
                        adDialog = new AdDialog(SignActivity.this);
                        adDialog.addAdView(view);
                        adDialog.showDialogAtCenter();

                    }
                });
                // render() is asynchronous. The view is shown only from onRenderSuccess above.
                mTTAd.render();

            }
        });
    }

    /**
     * Loads a rewarded video for the stored sign_user_id (an empty string if none is saved) and
     * plays it on load. As with the other task ads, only a click on the video bar reports a task,
     * here id 14.
     */
    private void showByteDanceRewardAd() {
        final ProgressDialog progressDialog = ProgressDialog.createDialog(this);
        progressDialog.show();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        String userId = (String) Utils.get(this, "sign_user_id", "");
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(userId)
                .setOrientation(1)
                .setMediaExtra("media_extra");
        // The express view size is set on the builder before build(), using the same 1080x1920 as
        // the image size.
        builder.setExpressViewAcceptedSize(1080f, 1920f);

        mTTAdNative.loadRewardVideoAd(builder.build(), new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                EyeLog.loge("showByteDanceRewardAd--onError:" + message + ",code:" + code);
                Toast.makeText(SignActivity.this, getResources().getString(R.string.no_video_ad), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onRewardVideoCached() {
                // The spinner is dismissed both here and in onRewardVideoAdLoad. Repeated dismiss
                // calls follow the load callbacks.
                progressDialog.dismiss();
                EyeLog.logi("showByteDanceRewardAd+onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                EyeLog.logi("showByteDanceRewardAd+onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                progressDialog.dismiss();
                EyeLog.logi("showByteDanceRewardAd+onRewardVideoAdLoad");
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        EyeLog.logi("showByteDanceRewardAd+onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        EyeLog.logi("showByteDanceRewardAd+onAdVideoBarClick");
                        EyeProtectManager.getManager(SignActivity.this).syncTaskResult(SignActivity.this, 14);
                    }

                    @Override
                    public void onAdClose() {
                        EyeLog.logi("showByteDanceRewardAd+onAdClose");
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        EyeLog.logi("showByteDanceRewardAd+onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        EyeLog.logi("showByteDanceRewardAd+onVideoError");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // The verification result is only logged. Payment for this task comes from
                        // the bar-click report, not from onRewardVerify.
                        EyeLog.logi("showByteDanceRewardAd+onRewardVerify:" + rewardVerify + ",rewardAmount:" + rewardAmount + ",errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                    }

                    @Override
                    public void onSkippedVideo() {
                        EyeLog.logi("showByteDanceRewardAd+onSkippedVideo");
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    }
                });
                // Shown right after the interaction listener is attached, so every callback of
                // this playback reaches that listener.
                ad.showRewardVideoAd(SignActivity.this);
            }
        });
    }


}
