/*
 * Keeps the timed on/off switch state and the open and close times as strings of the form "h-m",
 * and schedules RTC_WAKEUP alarms to OpenTimeReceiver and CloseTimeReceiver at those times. A
 * single instance per process loads all three values through Utils.get once, when it is created.
 * Setters update the field and write it back through Utils.put under the same keys. The scheduling
 * methods parse the stored strings with getTimeData before setting the alarm. IS_OPEN_OR_CLOSE,
 * OPEN and CLOSE are public so intents elsewhere can carry which action is meant.
 */
package com.android.eyeshield.liet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.eyeshield.liet.common.Utils;

import java.util.Calendar;

public class TimeSwitchManager {

    /**
     * Created lazily by getManager; later calls return this instance and ignore their Context.
     */
    private static TimeSwitchManager timeSwitchManager = null;
    private boolean itTimeSwitchOpen = false;

    /**
     * Fallback times in "hour-minute" form: 20:00 to open and 7:00 to close.
     */
    private final String DEFAULT_OPEN_TIME = "20-0";
    private final String DEFAULT_CLOSE_TIME = "7-0";

    public final static String TIME_SPLIT = "-";

    private String openTime;
    private String closeTime;

    private final static String TIME_SWITCH_OPEN_STATE = "TIME_SWITCH_OPEN_STATE";
    private final static String TIME_SWITCH_OPEN_TIME = "TIME_SWITCH_OPEN_TIME";
    private final static String TIME_SWITCH_CLOSE_TIME = "TIME_SWITCH_CLOSE_TIME";
    public final static String IS_OPEN_OR_CLOSE = "IS_OPEN_OR_CLOSE";
    public final static int OPEN = 11;
    public final static int CLOSE = 12;



    /**
     * Only reads values here and keeps no reference to the context.
     */
    private TimeSwitchManager(Context context) {
        itTimeSwitchOpen = (boolean) Utils.get(context, TIME_SWITCH_OPEN_STATE, false);
        openTime = (String) Utils.get(context, TIME_SWITCH_OPEN_TIME, DEFAULT_OPEN_TIME);
        closeTime = (String) Utils.get(context, TIME_SWITCH_CLOSE_TIME, DEFAULT_CLOSE_TIME);
    }


    /**
     * synchronized so two threads calling at the same time cannot create two instances.
     */
    public synchronized static TimeSwitchManager getManager(Context context) {
        if (timeSwitchManager == null) {
            timeSwitchManager = new TimeSwitchManager(context);
        }
        return timeSwitchManager;
    }


    public boolean isItTimeSwitchOpen() {
        return itTimeSwitchOpen;
    }

    public void setItTimeSwitchOpen(Context context, boolean itTimeSwitchOpen) {
        this.itTimeSwitchOpen = itTimeSwitchOpen;
        Utils.put(context, TIME_SWITCH_OPEN_STATE, itTimeSwitchOpen);
    }

    public void setOpenTime(Context context, int h, int m) {
        // Minutes are not zero-padded: setOpenTime(ctx, 7, 5) stores "7-5", which getTimeData
        // reads back as {7, 5}.
        openTime = h + "-" + m;
        Utils.put(context, TIME_SWITCH_OPEN_TIME, openTime);
    }

    public void setCloseTime(Context context, int h, int m) {
        closeTime = h + "-" + m;
        Utils.put(context, TIME_SWITCH_CLOSE_TIME, closeTime);
    }

    public String getOpenTime(){
        return openTime;
    }

    public String getCloseTime(){
        return closeTime;
    }

    /**
     * Sets the alarm on today's date at the saved open time, since adding 0 days leaves the date
     * unchanged.
     */
    public void setOpenTimePendingIntent(Context context) {
        int[] h_m = getTimeData(openTime, DEFAULT_OPEN_TIME);
        Calendar calendar = Calendar.getInstance();
        /* 间隔的天数 */
        calendar.add(Calendar.DATE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, h_m[0]);
        calendar.set(Calendar.MINUTE, h_m[1]);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, OpenTimeReceiver.class);
        // The PendingIntent targets OpenTimeReceiver, so it is distinct from the close alarm
        // despite the shared request code 1. FLAG_CANCEL_CURRENT replaces any earlier open alarm
        // instead of adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                /*requestCode*/1,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // The PendingIntent is built before this check, so when no AlarmManager is available the
        // method returns and nothing is scheduled.
        if (alarm == null) {
            return;
        }
        alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    public void setCloseTimePendingIntent(Context context) {
        int[] h_m = getTimeData(closeTime, DEFAULT_CLOSE_TIME);

        // Schedules the closing for today at the saved time, or for tomorrow once that time has
        // passed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, h_m[0]);
        calendar.set(Calendar.MINUTE, h_m[1]);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        /* 间隔的天数 */
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CloseTimeReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context,
                /*requestCode*/1,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        if (alarm == null) {
            return;
        }
        alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    /**
     * Splits "h-m" on TIME_SPLIT. With fewer than two parts, for example "20", it uses defaultTime
     * instead. A non-numeric part makes Integer.valueOf throw NumberFormatException.
     */
    private int[] getTimeData(String time, String defaultTime) {
        String[] timeData = time.split(TIME_SPLIT);
        if (timeData.length < 2) {
            timeData = defaultTime.split(TIME_SPLIT);
        }
        return new int[]{Integer.valueOf(timeData[0]), Integer.valueOf(timeData[1])};
    }

    private boolean isOverCurrentTime(int time1h, int time1m) {
        Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        return h <= time1h && m <= time1m;
    }



}
