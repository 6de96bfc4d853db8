/*
 * Runs as a started and bound service that draws full-screen overlay windows for a colored shield
 * and a dark layer, keeps a foreground notification with a toggle button, and records daily screen
 * use in EyeDatabase. A ScreenStateMonitor drives a Timer that adds 30 seconds of use to
 * todayModel on every 30 s tick while the screen is on, and screen-off adds any shorter partial
 * interval. Nothing is counted until initTodayModel sets todayModel, because each counting path
 * returns while it is null. Button broadcasts from the notification reach ButtonBroadcastReceiver,
 * which toggles the shield and reports the change to one StateListener.
 */
package com.android.eyeshield;

import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.android.eyeshield.activity.EyeMainActivity;
import com.android.eyeshield.stats.EventTracker;
import com.android.eyeshield.db.EyeDatabase;
import com.android.eyeshield.settings.EyeSettings;
import com.android.eyeshield.monitor.ScreenStateMonitor;
import com.android.eyeshield.utils.DateUtils;
import com.android.eyeshield.utils.ScreenUtils;
import com.android.eyeshield.utils.TimeFormatUtils;
import com.android.eyeshield.model.EyeTimeModel;
import com.android.eyeshield.sunday_alarm.SundayAlarmScheduler;

import java.util.Timer;
import java.util.TimerTask;

public class EyeService extends Service {
    /**
     * Used both by the receiver's IntentFilter and by the broadcast PendingIntent in
     * showNotification; the two must match for the button to reach onReceive.
     */
    private final String actionName = "com.android.eyeshield.EyeService.action_button";
    /**
     * Read when the service object is built, so the Application must already be created; the same
     * object also serves as the lock around todayModel reads and writes.
     */
    private final EyeDatabase database = EyeApplication.getInstance().getDatabase();
    private Timer timer;
    public ButtonBroadcastReceiver buttonReceiver;
    public StateListener stateListener;
    private WindowManager windowManager;
    private EyehieldView shieldView;
    private EyehieldView darkView;
    private EyeSettings eyeSettings;
    private Notification.Builder notifyBuilder;
    private RemoteViews notifyViews;
    private ValueAnimator shieldAnimator;
    private ValueAnimator darkAnimator;
    private ScreenStateMonitor screenMonitor;
    private EyeTimeModel todayModel;
    /**
     * Wall-clock time of the last screen-on; 0 means none has been seen yet, and onScreenOff then
     * skips the partial-interval credit.
     */
    private long lastScreenOnTime = 0;

    /**
     * A cancelled java.util.Timer cannot schedule tasks again, so the old one is cancelled and a
     * new one is made before each startTimer.
     */
    private void resetTimer(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
    }

    private void startTimer(){
        // Each tick first calls refreshTodayModel, so after midnight the time goes to the new
        // day's row rather than yesterday's.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (todayModel != null) {
                    refreshTodayModel();
                    synchronized (database) {
                        if (todayModel.getId() != -100) {
                            // Use time is kept in seconds: one tick adds 30, matching the 30 s
                            // period below.
                            todayModel.setUseTime(todayModel.getUseTime() + 30);
                            database.update(todayModel.toValues(), todayModel.getId());
                            updateNotificationText(todayModel);
                        }
                    }
                }
            }
        };

        if (timer != null) {
            // First run after 30 s, then every 30 s, on the Timer's own background thread.
            timer.schedule(task, 30 * 1000, 30 * 1000);
        }
    }

    /**
     * Cancels but keeps the reference; the next start goes through resetTimer, which replaces it.
     */
    private void stopTimer(){
        if (timer != null) {
            timer.cancel();
        }
    }

    private ScreenStateMonitor.ScreenStateListener screenListener = new ScreenStateMonitor.ScreenStateListener(){

        @Override
        public void onScreenOn() {
            //亮屏时开始统计时长，每30秒累加一次
            lastScreenOnTime = System.currentTimeMillis();
            resetTimer();
            startTimer();
            if (todayModel != null) {
                refreshTodayModel();
                synchronized (database) {
                    if (todayModel.getId() != -100) {
                        // Each screen-on counts as one more open for the day.
                        todayModel.setOpenTimes(todayModel.getOpenTimes() + 1);
                        database.update(todayModel.toValues(), todayModel.getId());
                        Log.i("EyeService", "亮屏开始计时：" + todayModel.toString());
                    }
                }
            }
            // Cancels the timer started above and schedules a new one, so only one task is active
            // and its 30 s period counts from here.
            resetTimer();
            startTimer();
        }

        @Override
        public void onScreenOff() {
            //关屏的时间计算
            Log.i("EyeService", "灭屏停止计时");
            // Example: screen on for 18 s gives distance 18000 ms, below 30000, so 18 s are added;
            // for 45 s the ticker has already added 30 s and this branch adds nothing.
            if (lastScreenOnTime != 0) {
                long distance = System.currentTimeMillis() - lastScreenOnTime;
                if (distance >= 30 * 1000) {
                    Log.i("EyeService", "灭屏间隔超过记录时间间隔");
                }else {
                    Log.i("EyeService", "灭屏间隔不足记录时间间隔");
                    if (todayModel == null){
                        return;
                    }
                    //记录不足一个30秒的时长
                    if (todayModel.getId() != -100) {
                        todayModel.setUseTime(todayModel.getUseTime() + (int) (distance / 1000));
                        database.update(todayModel.toValues(), todayModel.getId());
                    }
                }
            }
            // No ticks run while the screen is off.
            stopTimer();
        }

        @Override
        public void onUserPresent() {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY; // 被系统杀掉后会重新创建服务
    }

    public interface StateListener {
        void onStateChanged(boolean isOpen);
    }

    public class ButtonBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ButtonId 3, set in showNotification for the toggle button, does anything; other
            // ids fall through the switch.
            if (intent.getAction() != null && intent.getAction().equals(actionName)){
                int buttonId = intent.getIntExtra("ButtonId", 0);
                switch (buttonId){
                    case 3:
                        EventTracker.onEvent(EyeService.this, "notify_state_change");
                        // Turning off stores "off" under IS_OPEN_EYE_PROTECT; turning on reuses
                        // the color already held in EyeSettings.
                        if (eyeSettings.isShieldShown()){
                            ScreenUtils.putString(EyeService.this, "IS_OPEN_EYE_PROTECT", "off");
                            stopShield();
                            if (stateListener != null){
                                stateListener.onStateChanged(false);
                            }
                        }else {
                            startEyeProtect(getProtectLevel());
                            if (stateListener != null){
                                stateListener.onStateChanged(true);
                            }
                        }
                        break;
                }
            }
        }
    }

    public int getProtectLevel(){
        return eyeSettings.getColor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder whose getService hands back this instance, so
        // callers in the same process invoke its methods directly.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public EyeService getService(){
            return EyeService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // Registers the button receiver and screen monitor and starts the timer right away; ticks
        // do nothing until todayModel is set.
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        eyeSettings = EyeSettings.getInstance(this);
        buttonReceiver = new ButtonBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(actionName);
        registerReceiver(buttonReceiver, filter);
        //屏幕监测
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.setListener(screenListener);
        resetTimer();
        startTimer();
        SundayAlarmScheduler.getInstance(this).schedule(this);
    }

    /**
     * Called before each update; when the date from DateUtils.getDate(0) differs from
     * todayModel's, it loads the row for the new date if one exists. Otherwise it inserts a new
     * row while fewer than 14 rows exist, or takes the earliest row and overwrites its date and
     * counters in memory; that row is then written under its old id by the next update. If
     * queryEarliest returns null, todayModel becomes null and counting stops until initTodayModel
     * runs.
     */
    private void refreshTodayModel(){
        if (todayModel == null){
            return;
        }
        String now = DateUtils.getDate(0);
        if (!todayModel.getDate().equals(now)){
            Log.i("EyeService", "日期已改变");
            synchronized (database) {
                todayModel = database.queryByDate(now);
                if (todayModel == null) {
                    Log.i("EyeService", "新的日期已过12点");
                    if (database.getCount() < 14) {
                        Log.i("EyeService", "没有当前日期数据，新建");
                        todayModel = new EyeTimeModel();
                        todayModel.setDate(now);
                        todayModel.setOpenTimes(1);
                        todayModel.setUseTime(0);
                        int id = (int) database.insert(todayModel.toValues());
                        todayModel.setId(id);
                    } else {
                        Log.i("EyeService", "已超过14个，寻找最早的日期的数据填充当前日期");
                        //查找最早时间的数据
                        EyeTimeModel earlyModel = database.queryEarliest();
                        if (earlyModel != null) {
                            todayModel = earlyModel;
                            todayModel.setDate(DateUtils.getDate(0));
                            todayModel.setOpenTimes(1);
                            // A reused row starts at 1 s of use rather than 0.
                            todayModel.setUseTime(1);
                        }
                    }
                }
            }
        }
        //如果存在则继续使用有效
    }

    public void initTodayModel(){

        // Runs the lookup only when there is no model, it has no date, or its date is not today;
        // otherwise the current model is kept.
        if (todayModel == null || todayModel.getDate() == null || !todayModel.getDate().equals(DateUtils.getDate(0))) {
            synchronized (database) {
                String now = DateUtils.getDate(0);
                todayModel = database.queryByDate(now);
                if (todayModel != null) {
                    Log.i("EyeService", "该日期已存在，记录该日期:" + todayModel.toString());
                    return;
                }
                // The table is capped at 14 rows; once full, the earliest row is recycled for
                // today instead of inserting.
                if (database.getCount() < 14) {
                    Log.i("EyeService", "没有当前日期数据，新建");
                    todayModel = new EyeTimeModel();
                    todayModel.setDate(now);
                    todayModel.setOpenTimes(1);
                    todayModel.setUseTime(0);
                    // insert returns the new row id, which later update calls use to find this
                    // row.
                    int id = (int) database.insert(todayModel.toValues());
                    todayModel.setId(id);
                } else {
                    Log.i("EyeService", "已超过7个，寻找最早的日期的数据填充当前日期");
                    //查找最早时间的数据
                    EyeTimeModel earlyModel = database.queryEarliest();
                    if (earlyModel != null) {
                        todayModel = earlyModel;
                        todayModel.setDate(DateUtils.getDate(0));
                        todayModel.setOpenTimes(1);
                        todayModel.setUseTime(1);
                    }
                }
            }
        }else {
            Log.i("EyeService", "该日期已初始化，无需初始化");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down both overlays, the foreground notification, the receiver, the screen monitor
        // and the timer.
        stopShield();
        if (eyeSettings.isDarkShown()) {
            eyeSettings.setDarkShown(false);
            try {
                // Wrapped in try because removeView throws if the view is not attached.
                windowManager.removeView(darkView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopEyeProtect();
        unregisterReceiver(buttonReceiver);
        screenMonitor.unregister();
        stopTimer();
    }

    /**
     * Clears the notification flag before stopForeground(true), so updateNotificationText and
     * updateNotificationButton stop re-posting it.
     */
    public void stopEyeProtect(){
        eyeSettings.setNotificationShown(false);
        stopForeground(true);
    }

    /**
     * Works only after showNotification has created the builder and views; it re-posts only while
     * the notification flag is set, so timer ticks do not bring back a notification that
     * stopEyeProtect removed.
     */
    private void updateNotificationText(EyeTimeModel model){
        if (notifyBuilder != null && notifyViews != null){
            Log.i("EyeService", "setNotificationText：" + todayModel.toString());
            String consumes = getResources().getString(R.string.notify_title) + "\n";
            consumes += getResources().getString(R.string.today_use_time) + TimeFormatUtils.formatTime(this, model.getUseTime()) +"，"
                    + getResources().getString(R.string.today_open_time) + model.getOpenTimes() + getResources().getString(R.string.open_times);
            notifyViews.setTextViewText(R.id.use_hint, consumes);
            notifyBuilder.setContent(notifyViews);
            if (eyeSettings.isNotificationShown()) {
                //如果通知已经开启，更新之
                startForeground(110, notifyBuilder.build());
            }
        }
    }

    public void showNotification(){
        notifyBuilder = new Notification.Builder(getApplicationContext());
        RemoteViews notifyViews = new RemoteViews(this.getPackageName(), R.layout.notify_layout);
        this.notifyViews = notifyViews;
        Intent mainIntent = new Intent(this, EyeMainActivity.class);
        mainIntent.putExtra("start_form_service", true);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // keeping the old ones.
        PendingIntent openActivityIntent = PendingIntent.getActivity(this, 1, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notifyViews.setOnClickPendingIntent(R.id.notify_root_layout, openActivityIntent);

        Intent intent = new Intent(actionName);
        intent.putExtra("ButtonId", 3);
        // Request code 3 and extra ButtonId 3 match case 3 in ButtonBroadcastReceiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyViews.setOnClickPendingIntent(R.id.close_open, pendingIntent);

        if (todayModel != null) {
            String consumes = getResources().getString(R.string.notify_title) + "\n";
            consumes += getResources().getString(R.string.today_use_time) + TimeFormatUtils.formatTime(this, todayModel.getUseTime()) + "，"
                    + getResources().getString(R.string.today_open_time) + todayModel.getOpenTimes() + getResources().getString(R.string.open_times);
            notifyViews.setTextViewText(R.id.use_hint, consumes);
        }
        //通知图片标题
        notifyViews.setTextViewText(R.id.notify_image_title, ScreenUtils.getNotifyImageTitle(this));
        notifyBuilder.setSmallIcon(R.mipmap.notify_icon);
        notifyBuilder.setContent(notifyViews);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notifyBuilder.setVisibility(Notification.VISIBILITY_SECRET); // 锁屏时隐藏
        }
        // Id 110 is also used by the update methods, so their startForeground calls replace this
        // notification rather than adding another.
        startForeground(110, notifyBuilder.build());
        eyeSettings.setNotificationShown(true);
    }

    public void setShieldAlpha(float alpha){
        if (shieldView != null){
            shieldView.setAlpha(alpha);
        }
    }

    public void setDarkAlpha(float alpha){
        if (darkView != null){
            darkView.setAlpha(alpha);
        }
    }

    /**
     * Returns false without changing anything while either animator is running, so rapid repeated
     * calls are ignored. When the stored color is -1 it fades from 0.19999999 up to the current
     * alpha and sets the color at once; otherwise it fades to 0 over 500 ms, then on end sets the
     * new color and fades back to the original alpha over another 500 ms.
     */
    private boolean fadeShield(int color){
        if (shieldAnimator != null && shieldAnimator.isRunning()){
            return false;
        }
        if (darkAnimator != null && darkAnimator.isRunning()){
            return false;
        }
        // Kept final so the end listener can restore the same alpha after the fade-out.
        final float currentAlpha = shieldView.getAlpha();
        if (shieldView != null && eyeSettings.getColor() == -1){
            shieldAnimator = ValueAnimator.ofFloat(0.19999999f, currentAlpha);
            shieldAnimator.setDuration(500);
            shieldAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Float value = (float) animator.getAnimatedValue();
                    shieldView.setAlpha(value);
                }
            });
            shieldAnimator.start();
            shieldView.setBackgroundColor(color);
        }else if (shieldView != null) {
            shieldAnimator = ValueAnimator.ofFloat(currentAlpha, 0);
            shieldAnimator.setDuration(500);
            shieldAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Float value = (float) animator.getAnimatedValue();
                    shieldView.setAlpha(value);
                }
            });
            shieldAnimator.start();
            shieldAnimator.addListener(new android.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(android.animation.Animator animator) {

                }

                @Override
                public void onAnimationEnd(android.animation.Animator animator) {
                    // Stored in darkAnimator so the running check at the top also blocks new calls
                    // during the fade-in half.
                    darkAnimator = ValueAnimator.ofFloat(0, currentAlpha);
                    darkAnimator.setDuration(500);
                    darkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            Float value = (float) animator.getAnimatedValue();
                            shieldView.setAlpha(value);
                        }
                    });
                    darkAnimator.start();
                    shieldView.setBackgroundColor(color);
                }

                @Override
                public void onAnimationCancel(android.animation.Animator animator) {

                }

                @Override
                public void onAnimationRepeat(android.animation.Animator animator) {

                }
            });
        }
        return true;
    }

    /**
     * The shown flag is set before addView so a second call returns early; if adding fails, the
     * flag is reset so a later call can try again.
     */
    public void showDarkScreen(){
        try {
            if (eyeSettings.isDarkShown()){
                //已显示黑屏
                return;
            }
            eyeSettings.setDarkShown(true);
            darkView = new EyehieldView(getApplicationContext());
            final int alpha = eyeSettings.getDarkAlpha();
            float passAlpha = eyeSettings.toAlpha(alpha, 1.0f);
            darkView.setAlpha(passAlpha);
            darkView.setBackgroundColor(getResources().getColor(R.color.ff_screen_darkness));
            windowManager.addView(darkView, buildLayoutParams());
        }catch (Exception e){
            e.printStackTrace();
            eyeSettings.setDarkShown(false);
        }
    }

    /**
     * Stores and applies the color, then reads it back from EyeSettings. If the shield is already
     * shown it only cross-fades to that color; otherwise it builds the view, starts the fade, adds
     * the overlay, marks it shown and updates the notification button. Returns the fadeShield
     * result, or false if any step throws.
     */
    public boolean startEyeProtect(int color){
        try {
            eyeSettings.setColor(color);

            eyeSettings.applyColor(this, eyeSettings.getColor());
            if (eyeSettings.isShieldShown()){
                //已经开启
                return fadeShield(eyeSettings.getColor());

            }
            shieldView = new EyehieldView(getApplicationContext());
            final int alpha = eyeSettings.getShieldAlpha();
            float passAlpha = eyeSettings.toAlpha(alpha, 0.8f);
            shieldView.setAlpha(passAlpha);
            boolean success = fadeShield(eyeSettings.getColor());
            windowManager.addView(shieldView, buildLayoutParams());
            eyeSettings.setShieldShown(true);
            EyeApplication.getInstance().setEyeOpen(true);
            updateNotificationButton();
            return success;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The flag is cleared before removeView, so the state reads as off even if removal throws.
     */
    public void stopShield() {
       if (eyeSettings.isShieldShown()){
           eyeSettings.setShieldShown(false);
           EyeApplication.getInstance().setEyeOpen(false);
           try {
               windowManager.removeView(shieldView);
           }catch (Exception e){
               e.printStackTrace();
           }
           updateNotificationButton();
       }
    }

    /**
     * Builds a window that cannot take focus or touches, so input passes through to the apps
     * below; TYPE_APPLICATION_OVERLAY is used from Android O and TYPE_SYSTEM_OVERLAY before it.
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mLayoutParams.alpha = 1.0f;
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point size = new Point();
        // 取真实尺寸，包含虚拟按键所占区域
        defaultDisplay.getRealSize(size);
        // Both sides use the longer screen edge so the overlay covers the screen in either
        // orientation. Example: portrait 1080x2340 gives width 2340 and height 2340 plus four
        // times getExtraHeight(); landscape 2340x1080 gives 2340 by 2340.
        mLayoutParams.width = size.x > size.y ? size.x : size.y;
        mLayoutParams.height = size.x > size.y ? size.x : (size.y + eyeSettings.getExtraHeight() * 4);
        return mLayoutParams;
    }

    /**
     * Relabels the toggle button to match the shield state; returns early until showNotification
     * has created the views.
     */
    private void updateNotificationButton(){
        if (notifyViews == null) {
            return;
        }
        if (eyeSettings.isShieldShown()) {
            notifyViews.setTextViewText(R.id.close_open, getResources().getString(R.string.close_notify));
        }else {
            notifyViews.setTextViewText(R.id.close_open, getResources().getString(R.string.open_notify));
        }
        if (eyeSettings.isNotificationShown()) {
            //如果通知已经开启，更新之
            startForeground(110, notifyBuilder.build());
        }
    }

    /**
     * Holds a single listener; a new one replaces the old, and clearStateListener drops it so the
     * receiver stops reporting.
     */
    public void setStateListener(StateListener listener){
        this.stateListener = listener;
    }

    public void clearStateListener() {
        this.stateListener = null;
    }
}
