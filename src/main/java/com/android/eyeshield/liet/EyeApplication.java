/*
 * Holds process-wide state for the app: a static instance set in onCreate, the current EyeService
 * reference, a lazily created DbService, the WXAPI handle, and flags for showing ads and products.
 * The third-party analytics, login and ad libraries are initialised in initApp, which onCreate
 * runs only when Utils.isFirstOpenAppForUserHint reports false; otherwise onCreate initialises
 * none of them. Activities add and remove themselves from a list here so that exit can finish them
 * all at once.
 */
package com.android.eyeshield.liet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.eyeshield.liet.ad.GMAdManagerHolder;
import com.android.eyeshield.liet.common.Constant;
import com.android.eyeshield.liet.common.EyeLog;
import com.android.eyeshield.liet.common.Utils;
import com.android.eyeshield.liet.data.DbService;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class EyeApplication extends Application {

    /**
     * Registered activities; addActivity keeps each one in the list at most once.
     */
    private final List<BaseActivity> activities = new ArrayList<>();

    private EyeService eyeService;
    private static EyeApplication mInstance;
    private DbService dbService = null;
    private IWXAPI api;
    private boolean showProduct = false;

    public boolean isShowProduct() {
        return showProduct;
    }

    public void setShowProduct(boolean showProduct) {
        this.showProduct = showProduct;
    }

    /**
     * synchronized so that concurrent first calls create a single DbService, which is then reused
     * for the rest of the process.
     */
    public synchronized DbService getDbService() {
        if (dbService == null) {
            dbService = new DbService(this);
        }
        return dbService;
    }

    public void setShowAd(boolean showAd) {
        isShowAd = showAd;
    }

    /**
     * Stays true until initApp recomputes it; setShowAd can override it at any time.
     */
    private boolean isShowAd = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getmInstance and getContext return this instance for code run during
        // initialisation and for receivers such as CloseTimeReceiver.
        setInstance(this);
        // When this reports true, the libraries stay uninitialised and only a log line is written.
        final boolean isFirst = Utils.isFirstOpenAppForUserHint(this);
        if (!isFirst) {
            initApp();
            EyeLog.logi("Eye application init");
        } else {
            EyeLog.logi("Eye application init failed,check yszc");
        }
    }

    public void initApp() {
        /**
         * 初始化common库
         * 参数1:上下文，不能为null
         * 参数2:【AppKey】（必选）
         * 参数3:【Channel】（必选）
         * 参数4:【应用类型】（必选），1为手机
         * 参数5:【Push推送业务的secret】
         */
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY",
                Utils.getMarket(this), 1, null);
        // Ads are shown only if both checks pass; for example, false from isShowAd skips
        // isShowAdToday and leaves the flag false.
        isShowAd = Utils.isShowAd(this);
        if (isShowAd) {
            isShowAd = Utils.isShowAdToday(this);
        }
        initWXLogin();
        initTTA();
        // initTTA runs before GMAdManagerHolder.init, so TTAdSdk.init has been called before this
        // holder is set up.
        GMAdManagerHolder.init(this);
    }

    private void initWXLogin() {
        // The same app id is passed to createWXAPI and registerApp; getWXApi returns null until
        // initApp has run.
        api = WXAPIFactory.createWXAPI(this, Constant.WX_LOGIN.getWxAppId(this), true);
        api.registerApp(Constant.WX_LOGIN.getWxAppId(this));
    }

    public IWXAPI getWXApi() {
        return api;
    }

    public boolean isShowAd() {
        return isShowAd;
    }

    private void setInstance(EyeApplication mInstance) {
        EyeApplication.mInstance = mInstance;
    }

    /**
     * Only one service is held, so a later call replaces the earlier reference; CloseTimeReceiver
     * treats null here as no running service.
     */
    public void addEyeServices(EyeService eyeService) {
        this.eyeService = eyeService;
    }

    public EyeService getEyeService() {
        return eyeService;
    }

    /**
     * 获取Context
     */
    public static Context getContext() {
        // Depends on onCreate having already stored mInstance.
        return mInstance.getApplicationContext();
    }

    public static EyeApplication getmInstance() {
        return mInstance;
    }

    public void addActivity(BaseActivity activity) {
        if (this.activities != null) {
            // The size check only skips contains on an empty list; in either branch, an activity
            // already present is not added again.
            if (activities.size() > 0) {
                if (!this.activities.contains(activity)) {
                    this.activities.add(activity);
                }
            } else {
                activities.add(activity);
            }
        }
    }

    public void removeActivity(BaseActivity activity) {
        // remove drops the first matching entry; an activity that is not in the list leaves it
        // unchanged.
        if (this.activities != null && activities.size() > 0) {
            this.activities.remove(activity);
        }
    }

    public void clearActivity() {
        if (this.activities != null) {
            this.activities.clear();
        }
    }

    public void exit() {
        if (this.activities != null && activities.size() > 0) {
            // finish only asks each activity to close. Activities such as CommonProblemActivity
            // later call removeActivity from onDestroy, while clearActivity empties the list
            // straight away.
            for (Activity activity : activities) {
                activity.finish();
            }
        }
        clearActivity();
    }

    /**
     * The init result comes back through the callback and is only logged with its code and
     * message, so a failed init does not stop the application.
     */
    void initTTA() {
        EyeLog.logi("---init sdk initTTA---");
        // init的推荐在Application初始化的时候，必须在调用getTTAdManager之前调用init方法
        TTAdSdk.init(this,
                new TTAdConfig.Builder()
                        .appId("YOUR_PANGLE_APP_ID")
                        .useTextureView(false)
                        .appName("eye")
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(true)
                        .directDownloadNetworkType(4, 3)
                        .supportMultiProcess(false)
                        .build(),
                new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        EyeLog.logi("init sdk success");
                    }

                    @Override
                    public void fail(int code, String msg) {
                        EyeLog.logi("init sdk fail:" + code  + "," + msg);
                    }
                });

    }

}
