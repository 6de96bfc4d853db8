/*
 * Keeps full-screen tinted and darkening overlay windows over every app and records daily
 * screen-on time, running as an accessibility service so it can use accessibility overlays. Screen
 * on/off callbacks restart or stop a Timer that adds 30 seconds per tick to today's EyeTimeModel
 * row in DbService. The same tick refreshes the foreground notification's text. Notification
 * buttons send broadcasts to ButtonBroadcastReceiver, which opens activities or toggles the filter
 * overlay. Overlay visibility, the current color and the notifying state live in the shared
 * EyeProtectManager, so every show/remove method checks and sets its flags there.
 */
package com.android.eyeshield.liet;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.DateUtils;
import com.android.eyeshield.liet.common.EyeLog;
import com.android.eyeshield.liet.common.ScreenListener;
import com.android.eyeshield.liet.common.StringUtils;
import com.android.eyeshield.liet.common.UmengLog;
import com.android.eyeshield.liet.common.Utils;
import com.android.eyeshield.liet.data.DbService;
import com.android.eyeshield.liet.view.EyehieldView;

import java.util.Timer;
import java.util.TimerTask;

public class EyeService extends AccessibilityService {

    /**
     * One action string is shared by the notification's PendingIntents and the receiver's
     * IntentFilter, so both must use this same value.
     */
    private final String ACTION_BUTTON = "com.android.eyeshield.EyeService.action_button";
    /**
     * Extra key carrying which notification button was tapped; the receiver reads it with a
     * default of 0, which matches no case.
     */
    public static final String INTENT_BUTTONID_TAG = "ButtonId";
    /**
     * 打开App Button ID
     */
    public static final int BUTTON_OPEN_APP = 1;
    /**
     * 护眼模式改变 Button ID
     */
    public static final int BUTTON_EYE_STATE_CHANGE_ID = 3;
    /**
     * 签到按钮ID
     */
    public static final int BUTTON_SIGN_ID = 4;

    /**
     * 外层护眼层布局
     */
    private EyehieldView eyeProtectView;

    /**
     * 屏幕调暗层布局
     */
    private EyehieldView screenDarknessView;
    /**
     * Reassigned by the show methods to whichever context's manager added the last view; the
     * remove methods use whatever is stored here.
     */
    private WindowManager mWindowManager;

    /**
     * 护眼层管理工具
     */
    private EyeProtectManager eyeProtectManager;

    /**
     * 按钮广播接收器
     */
    public ButtonBroadcastReceiver receiver;

    /**
     * Both stay null until addNotify runs, and the notification update methods return early while
     * they are null.
     */
    private Notification.Builder builder;
    private RemoteViews remoteViews;

    /**
     * Fetched once at construction from the application singleton; besides storage it is the lock
     * object for the day-record updates.
     */
    private final DbService dbService = EyeApplication.getmInstance().getDbService();
    /**
     * Seconds per Timer tick; it is both the schedule period (times 1000 for milliseconds) and the
     * seconds added to the record on each tick.
     */
    private static final int STORE_SPACE_TIME = 30;
    /**
     * Today's usage row, shared between the Timer thread and the main thread; it stays null until
     * initEyeTimeData assigns it, and every updater skips work while it is null or its id is -100.
     */
    private EyeTimeModel curEyeTimeModel;
    /**
     * Upper bound on stored day rows; once reached, the earliest row is reused for a new day
     * instead of inserting.
     */
    public static final int RECORD_DAYS = 14;
    private ScreenListener screenListener;
    private Timer timer;
    /**
     * Wall-clock millis of the last screen-on; 0 means no screen-on has been seen, so onScreenOff
     * skips its partial-interval credit.
     */
    private long lastLightTime = 0;

    public static final String START_FORM_SERVICE = "start_form_service";

    /**
     * A cancelled java.util.Timer can never schedule again, so a fresh Timer must be made before
     * each startTimerTask call.
     */
    private void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
    }

    private void startTimerTask() {
        // Runs on the Timer's own background thread: it first rolls the record over to today if
        // the date changed, then adds 30 seconds under the dbService lock and pushes the new total
        // into the notification.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (curEyeTimeModel != null) {
                    checkRecordDate();
                    synchronized (dbService) {
                        // Re-checked inside the lock because checkRecordDate may have replaced or
                        // nulled the model.
                        if (curEyeTimeModel != null && curEyeTimeModel.getId() != -100) {
                            curEyeTimeModel.setTime(curEyeTimeModel.getTime() + STORE_SPACE_TIME);
                            dbService.updateById(curEyeTimeModel.getDbData(), curEyeTimeModel.getId());
                            setNotificationText(curEyeTimeModel);
                        }
                    }
                }
            }
        };
        if (timer != null) {
            // First run after 30 s, then every 30 s; if the timer is null nothing is scheduled and
            // no time is counted.
            timer.schedule(timerTask, STORE_SPACE_TIME * 1000, STORE_SPACE_TIME * 1000);
        }
    }

    /**
     * Cancels the timer but keeps the reference, so restarting needs resetTimer first.
     */
    private void stopTimeTask() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public int getEyeProtectCurrentColor() {
        return eyeProtectManager.getCurrentColor();
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        EyeLog.logd("EyeService onServiceConnected");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        EyeLog.logd("EyeService onAccessibilityEvent:" + event.getPackageName());
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Registers this instance with the application, then wires the button receiver, the screen
     * listener and the counting timer; the timer counts from creation even before the first
     * screen-on event.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EyeApplication.getmInstance().addEyeServices(this);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        eyeProtectManager = EyeProtectManager.getManager(this);
        initButtonBroadcast();
        screenListener = new ScreenListener(this);
        screenListener.begin(screenStateListener);
        resetTimer();
        startTimerTask();

        //设置周日定时
        NotifyUseData.getInstance(this).setSundayAlarm(this);
    }

    /**
     * Drives time counting: screen-on restarts the 30-second timer and bumps today's open count,
     * and screen-off credits any partial interval and stops the timer.
     */
    private final ScreenListener.ScreenStateListener screenStateListener = new ScreenListener.ScreenStateListener() {
        @Override
        public void onScreenOn() {
            // Stored before the timer restarts so onScreenOff can measure how long the screen
            // stayed on.
            lastLightTime = System.currentTimeMillis();
            resetTimer();
            startTimerTask();
            if (curEyeTimeModel != null) {
                checkRecordDate();
                synchronized (dbService) {
                    if (curEyeTimeModel != null && curEyeTimeModel.getId() != -100) {
                        // Each screen-on counts as one open; the row is written at once rather
                        // than on the next tick.
                        curEyeTimeModel.setOpenTimes(curEyeTimeModel.getOpenTimes() + 1);
                        dbService.updateById(curEyeTimeModel.getDbData(), curEyeTimeModel.getId());
                        EyeLog.logi("EyeService:亮屏开始计时：" + curEyeTimeModel);
                    }
                }
            }
            resetTimer();
            startTimerTask();
        }

        @Override
        public void onScreenOff() {
            EyeLog.logi("EyeService:灭屏停止计时");
            // Only intervals shorter than one tick are credited here. For example, off after 12 s
            // adds 12 seconds; off after 95 s adds nothing here, because ticks at 30, 60 and 90 s
            // already added 90 and the remaining 5 s are dropped.
            if (lastLightTime != 0) {
                long timeS = System.currentTimeMillis() - lastLightTime;
                if (timeS < STORE_SPACE_TIME * 1000) {
                    EyeLog.logi("EyeService:灭屏间隔不足记录时间间隔");
                    if (curEyeTimeModel != null && curEyeTimeModel.getId() != -100) {
                        curEyeTimeModel.setTime(curEyeTimeModel.getTime() + (int) (timeS / 1000));
                        dbService.updateById(curEyeTimeModel.getDbData(), curEyeTimeModel.getId());
                    }
                } else {
                    EyeLog.logi("EyeService:灭屏间隔超过记录时间间隔");
                }
            }
            stopTimeTask();
        }

        @Override
        public void onUserPresent() {

        }
    };

    /**
     * Registered dynamically so the notification buttons reach this live instance; onDestroy
     * unregisters it.
     */
    private void initButtonBroadcast() {
        receiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BUTTON);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 更新日期
     */
    private void checkRecordDate() {
        // Compares the model's date with today's and, on a change, loads today's row or creates or
        // recycles one. Callers hold a non-null model; the method itself does not persist a
        // recycled row, which the next tick's updateById writes back.
        if (curEyeTimeModel == null) return;
        String sDate = DateUtils.getYMD(0);
        if (!curEyeTimeModel.getDate().equals(sDate)) {
            EyeLog.logi("EyeService:日期已改变");
            synchronized (dbService) {
                // Today's row may already exist, for example if it was created earlier the same
                // day before the model was replaced.
                curEyeTimeModel = dbService.getEyeByDate(sDate);
                if (curEyeTimeModel == null) {
                    EyeLog.logi("EyeService:新的日期已过12点");
                    int dataNum = dbService.findDataNum();
                    // With 13 stored rows a new row is inserted with open count 1 and time 0; with
                    // 14 the earliest row is reused instead.
                    if (dataNum < RECORD_DAYS) {
                        EyeLog.logi("EyeService:没有当前日期数据，新建");
                        curEyeTimeModel = new EyeTimeModel();
                        curEyeTimeModel.setDate(sDate);
                        curEyeTimeModel.setOpenTimes(1);
                        curEyeTimeModel.setTime(0);
                        // The insert's returned id is kept so later updateById calls target this
                        // row.
                        int id = (int) dbService.insert(curEyeTimeModel.getDbData());
                        curEyeTimeModel.setId(id);
                    } else {
                        EyeLog.logi("EyeService:已超过14个，寻找最早的日期的数据填充当前日期");
                        // A null result from findEarliestDate leaves curEyeTimeModel null. The timer
                        // and screen handlers then skip all updates until the next init.
                        EyeTimeModel dbModel = dbService.findEarliestDate();
                        if (dbModel != null) {
                            curEyeTimeModel = dbModel;
                            // The reused row keeps its id but gets today's date, open count 1 and
                            // time 1, replacing the old day's figures.
                            curEyeTimeModel.setDate(DateUtils.getYMD(0));
                            curEyeTimeModel.setOpenTimes(1);
                            curEyeTimeModel.setTime(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * The only method that can first make curEyeTimeModel non-null, since checkRecordDate returns
     * at once on null; until it runs, the timer and screen handlers record nothing.
     */
    public void initEyeTimeData() {
        // Skipped when the model already holds today's date, so repeated calls do not reset
        // counts.
        if (curEyeTimeModel != null && curEyeTimeModel.getDate() != null
                && curEyeTimeModel.getDate().equals(DateUtils.getYMD(0))) {
            EyeLog.logi("EyeService:该日期已初始化，无需初始化");
        } else {
            synchronized (dbService) {
                String sDate = DateUtils.getYMD(0);
                // Reuses today's row if one exists, so counts carry over across service restarts
                // on the same day.
                curEyeTimeModel = dbService.getEyeByDate(sDate);
                if (curEyeTimeModel != null) {
                    EyeLog.logi("EyeService:该日期已存在，记录该日期:" + curEyeTimeModel.toString());
                } else {
                    int dataNum = dbService.findDataNum();
                    // Same create-or-recycle rule as checkRecordDate: fewer than RECORD_DAYS rows
                    // inserts a fresh row, otherwise the earliest row is relabeled as today.
                    if (dataNum < RECORD_DAYS) {
                        EyeLog.logi("EyeService:没有当前日期数据，新建");
                        curEyeTimeModel = new EyeTimeModel();
                        curEyeTimeModel.setDate(sDate);
                        curEyeTimeModel.setOpenTimes(1);
                        curEyeTimeModel.setTime(0);
                        int id = (int) dbService.insert(curEyeTimeModel.getDbData());
                        curEyeTimeModel.setId(id);
                    } else {
                        EyeLog.logi("EyeService:已超过7个，寻找最早的日期的数据填充当前日期");
                        EyeTimeModel dbModel = dbService.findEarliestDate();
                        if (dbModel != null) {
                            curEyeTimeModel = dbModel;
                            curEyeTimeModel.setDate(DateUtils.getYMD(0));
                            curEyeTimeModel.setOpenTimes(1);
                            curEyeTimeModel.setTime(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tears down what onCreate, addNotify and the overlays set up: the filter and darkness
     * windows, the foreground notification, the button receiver, the screen listener and the timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeView();
        removeScreenDarkness();
        removeNotify();
        unregisterReceiver(receiver);
        screenListener.unregisterListener();
        stopTimeTask();
    }

    /**
     * 重置护眼层
     */
    public void resetTopEyeView() {
        // Both overlays are removed first so showEyeView builds a new filter view instead of
        // animating the old one.
        removeScreenDarkness();
        removeView();
        // The rebuild runs 100 ms later on the Handler of the calling thread's Looper; the
        // darkness layer is added only when showEyeView reports true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showEyeView(eyeProtectManager.getCurrentColor())) {
                    showScreenDarkness();
                }
            }
        }, 100);
    }

    /**
     * START_STICKY lets the system restart the service with a null intent, which is why both
     * blocks check for null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //开机启动时开启通知
        if (intent != null) {
            // A start flagged as coming from the main screen tells the manager's main listener
            // that the service is up.
            if (intent.getBooleanExtra("IS_FORM_LTE_MAIN", false)) {
                if (eyeProtectManager.getMainListener() != null) {
                    eyeProtectManager.getMainListener().onServiceReady();
                }
            }
            boolean isFormBootReceiver = intent.getBooleanExtra("IS_FORM_BOOT_RECEIVER", false);
            // On boot the filter is re-shown with the stored mode color only if it is not already
            // added and the saved switch is on; darkness follows only if showEyeView returns true.
            if (isFormBootReceiver && !eyeProtectManager.isAddEyeProtectView()) {
                if (Utils.isEyeOpenON(this)){
                    if (showEyeView(eyeProtectManager.getEyeProtectModeColor(this))){
                        EyeLog.logi("showEyeView");
                        showScreenDarkness();
                    }
                    Utils.put(EyeService.this,"IS_OPEN_NOTIFY","on");
                }
            }
            // A boot start always posts the notification, whether or not the filter was re-shown.
            if (isFormBootReceiver) {
                addNotify();
            }
        }

        if (intent != null) {
            // The time-switch extra is only read for logging; -1 means the extra was absent.
            int isOpenTime = intent.getIntExtra(TimeSwitchManager.IS_OPEN_OR_CLOSE, -1);
            if (isOpenTime == TimeSwitchManager.OPEN) {
                EyeLog.logi("EyeService: time switch open");
            } else if (isOpenTime == TimeSwitchManager.CLOSE) {
                EyeLog.logi("EyeService: time switch close");
            } else {
                EyeLog.logi("EyeService: normal mode");
            }
        }

        return START_STICKY;
    }

    /**
     * Clears the notifying flag before dropping foreground, so later update methods stop reposting
     * the notification.
     */
    public void removeNotify() {
        eyeProtectManager.setNotifying(false);
        stopForeground(true);
    }

    /**
     * Called from the Timer thread on every tick; it changes the shared RemoteViews and reposts
     * only while the notifying flag is set.
     */
    private void setNotificationText(EyeTimeModel eyeTimeModel) {
        if (builder == null || remoteViews == null) {
            return;
        }
        EyeLog.logi("EyeService:setNotificationText：" + curEyeTimeModel.toString());
        String string = getResources().getString(R.string.today_use_time) + StringUtils.formatTimeS(EyeService.this,eyeTimeModel.getTime());
        remoteViews.setTextViewText(R.id.use_hint, string);
        builder.setContent(remoteViews);
        if (eyeProtectManager.isNotifying()) {
            startForegroundEyeService();
        }
    }

    /**
     * Posts or replaces notification 110 as the foreground notification; exceptions from
     * startForeground are caught and only printed, so the service keeps running.
     */
    private void startForegroundEyeService() {
        try {
            startForeground(110, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the sign button's space in the layout when it is hidden.
     */
    public void updateNotifySign() {
        if (remoteViews == null) return;
        if (EyeApplication.getmInstance().isShowProduct()) {
            remoteViews.setViewVisibility(R.id.sign, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.sign, View.INVISIBLE);
        }
        if (eyeProtectManager.isNotifying()) {
            startForegroundEyeService();
        }
    }

    /**
     * Builds the notification from scratch each call, with a silent, vibration-free channel on
     * Android O and above, then starts foreground and marks the manager as notifying.
     */
    public void addNotify() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "eye_id";
            String name = "eye_chanel";
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            // On a null manager the method returns before building, leaving builder and
            // remoteViews as they were.
            if (notificationManager == null) return;
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(this, id);
        } else {
            builder = new Notification.Builder(this);
        }
        remoteViews = new RemoteViews(getPackageName(), R.layout.notify_layout);
        Intent intent = new Intent(ACTION_BUTTON);
        intent.putExtra(INTENT_BUTTONID_TAG, BUTTON_OPEN_APP);
        // Each button uses a distinct request code (1, 3, 4). PendingIntents whose intents differ
        // only in extras are treated as equal, so sharing a code would let FLAG_UPDATE_CURRENT
        // overwrite one button's extra with another's.
        PendingIntent intentPending = PendingIntent.getBroadcast(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notify_root_layout, intentPending);

        intent = new Intent(ACTION_BUTTON);
        intent.putExtra(INTENT_BUTTONID_TAG, BUTTON_EYE_STATE_CHANGE_ID);
        intentPending = PendingIntent.getBroadcast(this, 3, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.close_open, intentPending);

        intent = new Intent(ACTION_BUTTON);
        intent.putExtra(INTENT_BUTTONID_TAG, BUTTON_SIGN_ID);
        intentPending = PendingIntent.getBroadcast(this, 4, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.sign, intentPending);

        // The open/close icon mirrors whether the filter view is currently added.
        if (eyeProtectManager.isAddEyeProtectView()) {
            remoteViews.setImageViewResource(R.id.close_open, R.mipmap.notify_open);
        } else {
            remoteViews.setImageViewResource(R.id.close_open, R.mipmap.notify_close);
        }
        if (EyeApplication.getmInstance().isShowProduct()) {
            remoteViews.setViewVisibility(R.id.sign, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.sign, View.INVISIBLE);
        }
        if (curEyeTimeModel != null) {
            String string = getResources().getString(R.string.today_use_time)
                    + StringUtils.formatTimeS(this, curEyeTimeModel.getTime());
            remoteViews.setTextViewText(R.id.use_hint, string);
        }

        builder.setSmallIcon(R.mipmap.notify_icon);
        builder.setContent(remoteViews);
        // VISIBILITY_SECRET hides the notification on a secure lock screen.
        builder.setVisibility(Notification.VISIBILITY_SECRET);
        startForegroundEyeService();
        eyeProtectManager.setNotifying(true);
    }

    /**
     * animator runs the first phase of a color change and subAnimator the fade-back; while either
     * is running, new color animations are refused.
     */
    private ValueAnimator animator, subAnimator;

    /**
     * Sets alpha directly; a running animator overwrites it on its next frame.
     */
    public void changeEyeProtectBackground(float alpha) {
        if (eyeProtectView != null) {
            eyeProtectView.setAlpha(alpha);
        }
    }

    public void changeScreenDarknessBackground(float alpha) {
        if (screenDarknessView != null) {
            screenDarknessView.setAlpha(alpha);
        }
    }

    /**
     * Returns true only when an animation was started; a running animation or a missing view makes
     * it return false. Because showEyeView sets the current color first, the -1 branch runs when
     * -1 is the requested color. That branch fades in from about 0.2 to the view's alpha over 500
     * ms and applies the color at once. Any other color fades out to 0, swaps the color when the
     * fade ends, then fades back over another 500 ms, one second in all.
     */
    private boolean startEyeProtectAnim(final int color) {
        boolean tag = false;
        if (animator != null && animator.isRunning()) {
            return tag;
        }
        if (subAnimator != null && subAnimator.isRunning()) {
            return tag;
        }
        if (eyeProtectView == null) {
            return tag;
        }
        // The view's alpha at call time is the target for both phases, so the fades end where the
        // user's setting left it.
        final float endAlpha = eyeProtectView.getAlpha();
        if (eyeProtectView != null && eyeProtectManager.getCurrentColor() == -1) {
            animator = ValueAnimator.ofFloat(0.19999999f, endAlpha);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alphaValues = (Float) animation.getAnimatedValue();
                    eyeProtectView.setAlpha(alphaValues);
                }
            });
            animator.start();
            eyeProtectView.setBackgroundColor(color);
            tag = true;
        } else if (eyeProtectView != null) {
            animator = ValueAnimator.ofFloat(endAlpha, 0f);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alphaValues = (Float) animation.getAnimatedValue();
                    eyeProtectView.setAlpha(alphaValues);
                }
            });
            animator.start();
            // The end listener is attached after start(), but it still fires because the animation
            // ends on a later frame.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    subAnimator = ValueAnimator.ofFloat(0f, endAlpha);
                    subAnimator.setDuration(500);
                    subAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float alphaValues = (Float) animation.getAnimatedValue();
                            eyeProtectView.setAlpha(alphaValues);
                        }
                    });
                    subAnimator.start();
                    eyeProtectView.setBackgroundColor(color);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            tag = true;
        }
        return tag;
    }

    /**
     * 显示屏幕调暗层
     */
    public void showScreenDarkness() {
        // The added flag is set before the add attempt and cleared again only if both attempts
        // fail, which stops a second caller from adding a duplicate layer.
        if (eyeProtectManager.isAddDarknessView()) return;
        eyeProtectManager.setAddDarknessView(true);
        screenDarknessView = new EyehieldView(this);
        int progress = eyeProtectManager.getDarknessProgress();
        // Darkness strength comes from the stored progress, converted to alpha over
        // DARKNESS_CHANGE_AREA.
        float alpha = eyeProtectManager.changeProgressToAlpha(progress, EyeProtectManager.DARKNESS_CHANGE_AREA);
        screenDarknessView.setAlpha(alpha);
        screenDarknessView.setBackgroundColor(getResources().getColor(R.color.ff_screen_darkness));
        try {
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            mWindowManager.addView(screenDarknessView, getWindowParams());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The fallback uses the application context and the accessibility-free window type
                // with an unscaled size, for when the accessibility overlay cannot be added.
                mWindowManager = (WindowManager) EyeApplication.getmInstance().getSystemService(
                        Context.WINDOW_SERVICE);
                screenDarknessView = new EyehieldView(EyeApplication.getmInstance());
                screenDarknessView.setAlpha(alpha);
                screenDarknessView.setBackgroundColor(getResources().getColor(R.color.ff_screen_darkness));
                mWindowManager.addView(screenDarknessView, getWindowParamsWithoutAccess());
            } catch (Exception e2) {
                e2.printStackTrace();
                eyeProtectManager.setAddDarknessView(false);
            }
        }
    }

    public void removeScreenDarkness() {
        // The flag is cleared even if removeView throws, so a failed removal is not retried.
        if (eyeProtectManager.isAddDarknessView()) {
            eyeProtectManager.setAddDarknessView(false);
            try {
                mWindowManager.removeView(screenDarknessView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置护眼层的颜色
     *
     * @param color
     */
    public boolean showEyeView(int color) {
        // The requested color is stored as the mode color before anything is shown, so it persists
        // even if adding the view fails.
        eyeProtectManager.setCurrentColor(color);
        eyeProtectManager.storageEyeProtectModeColor(this, eyeProtectManager.getCurrentColor());
        // When the overlay is already on screen only the color animation runs and no new window is
        // added; the result is the animation's result.
        if (eyeProtectManager.isAddEyeProtectView()) {
            return startEyeProtectAnim(eyeProtectManager.getCurrentColor());
        }
        eyeProtectView = new EyehieldView(this);
        int progress = eyeProtectManager.getEyeProtectProgress();
        float alpha = eyeProtectManager.changeProgressToAlpha(progress, EyeProtectManager.EYE_CHANGE_AREA);
        eyeProtectView.setAlpha(alpha);
        // The animation is started on the new view before it is attached to a window.
        boolean isStartAnim = startEyeProtectAnim(eyeProtectManager.getCurrentColor());
        try {
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            mWindowManager.addView(eyeProtectView, getWindowParams());
            // The added flag is set only after addView succeeds, so a failed first attempt leaves
            // it false for the fallback.
            eyeProtectManager.setAddEyeProtectView(true);
            updateNotifyOpenCloseBtnStatus();
            return isStartAnim;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                mWindowManager = (WindowManager) EyeApplication.getmInstance().getSystemService(
                        Context.WINDOW_SERVICE);
                eyeProtectView = new EyehieldView(EyeApplication.getmInstance());
                eyeProtectView.setAlpha(alpha);
                mWindowManager.addView(eyeProtectView, getWindowParamsWithoutAccess());
                eyeProtectManager.setAddEyeProtectView(true);
                updateNotifyOpenCloseBtnStatus();
                return isStartAnim;
            } catch (Exception e2) {
                e2.printStackTrace();
                // Returns false when both attempts fail; callers then skip adding the darkness
                // layer.
                return false;
            }
        }
    }

    public void removeView() {
        // Clears the flag first, swallows removal errors, then refreshes the notification's
        // open/close icon.
        if (eyeProtectManager.isAddEyeProtectView()) {
            eyeProtectManager.setAddEyeProtectView(false);
            try {
                mWindowManager.removeView(eyeProtectView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateNotifyOpenCloseBtnStatus();
        }
    }

    /**
     * Builds the overlay window: the accessibility type when this service is enabled, otherwise
     * the app overlay type on O and above or the system overlay type below. The flags make it
     * untouchable and unfocusable so input passes through, and let it extend past screen bounds.
     */
    private WindowManager.LayoutParams getWindowParams() {
        WindowManager.LayoutParams windowParam = new WindowManager.LayoutParams();
        windowParam.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        if (LiteActivity.isAccessibilitySettingsOn(this, EyeService.class)) {
            windowParam.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowParam.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
        }
        windowParam.format = PixelFormat.RGBA_8888;
        windowParam.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        windowParam.alpha = 1f;

        Display defaultDisplay = mWindowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        // width holds the larger side. height is the landscape width, or the portrait height plus
        // 8 times the navigation bar height. Both are scaled by 1.5. For example, 1080x2340 with a
        // 100 px bar gives width 3510 and height (2340+800)*1.5 = 4710.
        int width = Math.max(point.x, point.y);
        int height = point.x > point.y ? point.x : point.y + eyeProtectManager.getBottomNavH() * 8;
        windowParam.width = (int) (width * 1.5);
        windowParam.height = (int) (height * 1.5);
        return windowParam;
    }

    /**
     * Same flags as getWindowParams but without the 1.5 scaling and never the accessibility type.
     * For example, 1080x2340 with a 100 px bar gives 2340x3140, and landscape 2340x1080 gives
     * 2340x2340.
     */
    private WindowManager.LayoutParams getWindowParamsWithoutAccess() {
        WindowManager.LayoutParams windowParam = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowParam.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        windowParam.format = PixelFormat.RGBA_8888;
        windowParam.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        windowParam.alpha = 1;

        Display defaultDisplay = mWindowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        int width = Math.max(point.x, point.y);
        int height = point.x > point.y ? point.x : point.y + eyeProtectManager.getBottomNavH() * 8;
        windowParam.width = width;
        windowParam.height = height;
        return windowParam;
    }

    /**
     * Dispatches notification taps by the button-id extra; unknown ids, including the default 0,
     * do nothing.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_BUTTON)) {
                    //通过传入的参数可区分具体按钮
                    int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
                    EyeLog.logi("*********btnId*********" + buttonId);
                    switch (buttonId) {
                        case BUTTON_OPEN_APP:
                            // The manager is flagged before the launch; NEW_TASK is needed because
                            // the activity starts from a service context, and the status bar is
                            // collapsed afterwards.
                            eyeProtectManager.setNeedShowAdOpenAppFromServices(true);
                            Intent openAppIntent = new Intent(EyeService.this, LiteActivity.class);
                            openAppIntent.putExtra(START_FORM_SERVICE, true);
                            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(openAppIntent);
                            UmengLog.logEvent(EyeService.this, UmengLog.ID.NOTIFY_APP);
                            Utils.collapseStatusBar(EyeService.this);
                            break;
                        case BUTTON_EYE_STATE_CHANGE_ID:
                            UmengLog.logEvent(EyeService.this, UmengLog.ID.NOTIFY_STATE_CHANGE);
                            // Toggles by the current added flag: turning off also saves the
                            // eye-protect switch as off, and turning on reuses the current color.
                            // Either way the registered listener, if any, is told the new state.
                            if (eyeProtectManager.isAddEyeProtectView()) {
                                Utils.put(EyeService.this,"IS_OPEN_EYE_PROTECT","off");
                                removeView();
                                if (notifyEyeStateChangerListener != null) {
                                    notifyEyeStateChangerListener.eyeStateChanged(false);
                                }
                            } else {
                                showEyeView(getEyeProtectCurrentColor());
                                if (notifyEyeStateChangerListener != null) {
                                    notifyEyeStateChangerListener.eyeStateChanged(true);
                                }
                            }
                            break;
                        case BUTTON_SIGN_ID:
                            eyeProtectManager.setNeedShowAdOpenAppFromServices(true);
                            Intent signIntent = new Intent(EyeService.this, SignActivity.class);
                            signIntent.putExtra(START_FORM_SERVICE, true);
                            signIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            signIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(signIntent);
                            UmengLog.logEvent(EyeService.this, UmengLog.ID.NOTIFY_SIGN);
                            Utils.collapseStatusBar(EyeService.this);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Holds at most one listener; setting replaces the previous one and
     * removeNotifyEyeStateChangerListener clears it.
     */
    public NotifyEyeStateChangerListener notifyEyeStateChangerListener;

    public void setNotifyEyeStateChangerListener(NotifyEyeStateChangerListener notifyEyeStateChangerListener) {
        this.notifyEyeStateChangerListener = notifyEyeStateChangerListener;
    }

    public void removeNotifyEyeStateChangerListener() {
        this.notifyEyeStateChangerListener = null;
    }

    public interface NotifyEyeStateChangerListener {
        void eyeStateChanged(boolean isOpen);
    }


    /**
     * Keeps the notification's toggle icon in line with the overlay state; it does nothing before
     * addNotify, and reposts only while notifying.
     */
    private void updateNotifyOpenCloseBtnStatus() {
        if (remoteViews == null) {
            return;
        }
        if (eyeProtectManager.isAddEyeProtectView()) {
            remoteViews.setImageViewResource(R.id.close_open, R.mipmap.notify_open);
        } else {
            remoteViews.setImageViewResource(R.id.close_open, R.mipmap.notify_close);
        }
        if (eyeProtectManager.isNotifying()) {
            startForegroundEyeService();
        }
    }
}
