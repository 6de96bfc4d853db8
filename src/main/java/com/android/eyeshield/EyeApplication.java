/*
 * Holds process-wide app state: a static instance set in onCreate, a lazily opened database, flags
 * for service and shield state, and lists of registered activities and callbacks. getInstance
 * returns null until onCreate has run. onCreate also starts the analytics SDK and reads the
 * protection-enabled flag once, so isProtectEnabled reports that startup value and not later
 * changes made through ScreenUtils.
 */
package com.android.eyeshield;

import android.app.Application;

import com.android.eyeshield.activity.BaseActivity;
import com.android.eyeshield.db.EyeDatabase;
import com.android.eyeshield.utils.ScreenUtils;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class EyeApplication extends Application{
    private static EyeApplication instance;
    private List<BaseActivity> activities = new ArrayList<>();
    private EyeDatabase database = null;
    private boolean serviceRunning = false;
    private boolean eyeOpen = false;
    private boolean protectEnabled = false;
    private List<AppCallback> callbacks;

    public void setEyeOpen(boolean eyeOpen) {
        this.eyeOpen = eyeOpen;
    }

    public void setServiceRunning(boolean running) {
        this.serviceRunning = running;
    }

    /**
     * Synchronized so that concurrent first calls create one EyeDatabase; every later call returns
     * that same object.
     */
    public synchronized EyeDatabase getDatabase(){
        if (database == null){
            //如果数据库未打开，就打开数据库
            database = new EyeDatabase(this);
        }
        return database;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        setInstance(this);
        callbacks = new ArrayList<>();
        // Channel comes from ScreenUtils and the device type is fixed to phone.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", ScreenUtils.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, null);
        protectEnabled = ScreenUtils.isProtectEnabled(this);
    }

    public boolean isProtectEnabled() {
        return protectEnabled;
    }

    private void setInstance(EyeApplication instance) {
        EyeApplication.instance = instance;
    }

    public static EyeApplication getInstance() {
        return instance;
    }

    /**
     * Adds the activity only if it is not already listed, so repeated calls keep one entry; the
     * empty-list branch skips the contains check with the same result.
     */
    public void addActivity(BaseActivity activity) {
        if (activities != null) {
            if (activities.size() > 0) {
                if (!activities.contains(activity)) {
                    activities.add(activity);
                }
            } else {
                activities.add(activity);
            }
        }
    }

    public void removeActivity(BaseActivity activity) {
        if (activities != null && activities.size() > 0) {
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
        }

    }

    /**
     * Recreates the list if it is null, so addCallback and removeCallback still work if called
     * before onCreate assigns it.
     */
    private List<AppCallback> getCallbacks(){
        if (callbacks == null){
            callbacks = new ArrayList<>();
        }
        return callbacks;
    }

    /**
     * Null and duplicate callbacks are ignored.
     */
    public void addCallback(AppCallback callback){
        if (callback != null) {
            if (!getCallbacks().contains(callback)) {
                getCallbacks().add(callback);
            }
        }
    }

    public void removeCallback(AppCallback callback){
        if (callback != null) {
            if (getCallbacks().contains(callback)) {
                getCallbacks().remove(callback);
            }
        }
    }


}
