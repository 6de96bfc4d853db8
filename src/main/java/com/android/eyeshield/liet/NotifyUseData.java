/*
 * Schedules and posts a weekly usage report each Sunday at 11:05. setSundayAlarm is skipped when a
 * report was already posted today. Otherwise it computes the next Sunday 11:05 and sets an
 * RTC_WAKEUP alarm aimed at AlarmReceiver; on a Sunday at or past 11:05 it posts the report at
 * once instead. createAlarmNotify loads all records, splits them into the last seven days and the
 * seven before, and builds the comparison text. It then posts the notification, stores today's
 * date under NOTIFY_DATE and sets the next alarm seven days on.
 */
package com.android.eyeshield.liet;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.DateUtils;
import com.android.eyeshield.liet.common.EyeLog;
import com.android.eyeshield.liet.common.StringUtils;
import com.android.eyeshield.liet.common.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NotifyUseData {
	private static NotifyUseData notifyUseData;

	private final AlarmManager alarmManager;
	private static final int REQUEST_CODE = 1001;
	
	private static final String NOTIFY_DATE = "notify_date_use_date";
	private static final int HOUR = 11;
	private static final int MINUTE = 5;
	
	/**
	 * Lazy, synchronized singleton; the AlarmManager comes from whichever context the first call
	 * passes.
	 */
	public static synchronized NotifyUseData getInstance(Context context) {
		if (notifyUseData == null) {
			notifyUseData = new NotifyUseData(context);
		}

		return notifyUseData;
	}
	
	private NotifyUseData(Context context) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
	
	public void setSundayAlarm(Context context) {
		String current = getCurrentDate();
		// The default "yyyymmdd" never matches the yyyy年MM月dd日 form that getCurrentDate returns,
		// so the check passes until a report date has been stored.
		String noticeDate = (String) Utils.get(context, NOTIFY_DATE, "yyyymmdd");
		if (noticeDate.equals(current)) {
			EyeLog.logi("already notify use date");
			return;
		}
		
		Intent intent = new Intent(context, AlarmReceiver.class);
		// FLAG_CANCEL_CURRENT cancels any existing PendingIntent with this request code and
		// receiver before making a new one; createAlarmNotify builds its alarm the same way.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, 
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		long time = getSundayTimeInMiles(context);
		
		EyeLog.logi("alarm time:" + time);
		// 0 means the report was handled immediately inside getSundayTimeInMiles, so no alarm is
		// set here.
		if (time == 0) {
			return;
		}
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}
	
	/**
	 * Returns the next Sunday at 11:05:00.000 local time. When it is already Sunday at or after
	 * 11:05, it posts the report right away and returns 0.
	 */
	public static long getSundayTimeInMiles(Context context) {
		Calendar calendar = Calendar.getInstance();
		
		EyeLog.logi("current time:" + calendar.getTimeInMillis());
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		if (day == Calendar.SUNDAY) {
			EyeLog.logi("getSundayTimeInMiles sunday");
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// 11:05前，当天定时发周报；已过则立即发周报
			if (hour > HOUR) {
				createAlarmNotify(context);
				return 0;
			}
			
			// Example: Sunday 11:05 or 11:30 posts now, while 11:04 falls through and gets today
			// at 11:05.
			if (hour == HOUR && minute >= MINUTE) {
				createAlarmNotify(context);
				return 0;
			}
			
			calendar.set(Calendar.HOUR_OF_DAY, HOUR);
			calendar.set(Calendar.MINUTE, MINUTE);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			return calendar.getTimeInMillis();
		}
		
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so this is 8 - day: Monday (2) moves 6
		// days and Saturday (7) moves 1, each landing on the coming Sunday.
		int dd = Calendar.SATURDAY - day + 1;
		calendar.add(Calendar.DAY_OF_MONTH, dd);
		calendar.set(Calendar.HOUR_OF_DAY, HOUR);
		calendar.set(Calendar.MINUTE, MINUTE);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTimeInMillis();
	}

	public static int getAllTimeData(List<EyeTimeModel> lists) {
		int time = 0;
		for (EyeTimeModel model : lists) {
			time += model.getTime();
		}

		return time;
	}

	/**
	 * per is this week's total divided by last week's: above 1.02 reports up, below 0.98 reports
	 * down, and anything between reports stay. Example: 6000 against 5000 gives "20.00%,", 4000
	 * against 5000 gives "-20.00%,", and 5100 against 5000 counts as stay. Returns null when last
	 * week's total is 0 or less.
	 */
	public static String getNotifyText(Context context,
					List<EyeTimeModel> data, List<EyeTimeModel> lastData) {
		int time = getAllTimeData(data);
		int lastTime = getAllTimeData(lastData);
		String last;
		if (lastTime > 0) {
			DecimalFormat mDecimalFormat   =new   DecimalFormat("0.00");
		
			float per = ((float)time) / lastTime;
			if (per > 1.02) {
				last = context.getResources().getString(R.string.week_use_report_up) 
					       	+ mDecimalFormat.format((per - 1) * 100) + "%,";
			} else if (per < 0.98) {
				last = context.getResources().getString(R.string.week_use_report_down) 
					+ mDecimalFormat.format((per - 1) * 100) + "%,";
			} else {
				last = context.getResources().getString(R.string.week_use_report_stay) 
						+ ",";
			}
		} else {
			return null;
		}
		
		String text = context.getResources().getString(R.string.week_use_report_week) 
				+ StringUtils.formatTimeS(context, Math.abs(time)) 
				+ "," + last;
		
		return text;
	}
	
	public static void createAlarmNotify(Context context) {
		// getNotifyLists removes the records it matches from this list.
		List<EyeTimeModel> list = EyeApplication.getmInstance().getDbService().findAll();
		
		Object[] datas = getNotifyLists(list);
		@SuppressWarnings("unchecked")
		String text = getNotifyText(context, (List<EyeTimeModel>)datas[0], (List<EyeTimeModel>)datas[1]);
		// With no report text, nothing is posted, today's date is not stored and no further alarm
		// is set.
		if (text == null) {
			return;
		}
		
		NotificationManager manager = (NotificationManager) 
		context.getSystemService(Context.NOTIFICATION_SERVICE);
	    @SuppressWarnings("deprecation")
		Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
	    Intent intent = new Intent(context, UseTimeActivity.class);
	    intent.putExtra(EyeService.START_FORM_SERVICE, true);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

	    PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    builder.setContentTitle(context.getResources().getString(R.string.week_use_report))
	            .setContentText(text)
	            .setContentIntent(pendingIntent)
	            .setTicker(context.getResources().getString(R.string.week_use_report))
	            .setWhen(System.currentTimeMillis())
	            .setPriority(Notification.PRIORITY_DEFAULT)
	            .setAutoCancel(true)
	            .setOngoing(false)
	            .setDefaults(Notification.DEFAULT_VIBRATE)
	            .setSmallIcon(R.mipmap.ic_launcher);
	    
	    // This clears the DEFAULT_VIBRATE defaults set above and alerts only once. Then a zero
	    // vibrate pattern and a null sound make the report silent.
	    builder.setDefaults(0).setOnlyAlertOnce(true);
	    long[] vibrate = {0};
	    builder.setVibrate(vibrate);
	    builder.setSound(null);
	    Notification notify = builder.build();
	    // Fixed id 111, so a newer report replaces one still showing.
	    manager.notify(111, notify);
	    
	    // Stored before rescheduling so a later setSundayAlarm call today returns early.
	    Utils.put(context, NOTIFY_DATE, getCurrentDate());
	    
	    
	    // 重新设置下一次定时器
	    Calendar current = Calendar.getInstance();
	    // The next alarm is seven days from now at 11:05; when this runs on a Sunday, that is next
	    // Sunday.
	    current.add(Calendar.DAY_OF_MONTH, 7);
	    current.set(Calendar.HOUR_OF_DAY, HOUR);
	    current.set(Calendar.MINUTE, MINUTE);
	    current.set(Calendar.SECOND, 0);
	    current.set(Calendar.MILLISECOND, 0);

        AlarmManager gAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent gIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent gPendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, 
            gIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        gAlarmManager.set(AlarmManager.RTC_WAKEUP, current.getTimeInMillis(), gPendingIntent);
	}
	
	/**
	 * Builds two seven-entry lists. Index i of the first uses the date DateUtils.getYMD gives for
	 * offset -i (i = 0..6), and the second uses offsets -7..-13. Every matching record is removed
	 * from the passed list, and when a date has several records, the last in iteration order is
	 * kept. Dates with none get a zero record. The casts made by the caller must match the
	 * {thisWeek, lastWeek} array order.
	 */
	public static Object[] getNotifyLists(List<EyeTimeModel> list) {
		List<EyeTimeModel> data = new ArrayList<EyeTimeModel>(7);
		List<EyeTimeModel> last = new ArrayList<EyeTimeModel>(7);
		
		for (int i = 0; i < 7; i++) {
			String date = DateUtils.getYMD(-i);
			
			Iterator<EyeTimeModel> iterator = list.iterator();
			EyeTimeModel temp = null;
			while (iterator.hasNext()) {
				EyeTimeModel model = iterator.next();
				if (date.equals(model.getDate())) {
					iterator.remove();
					temp = model;
				}
			}
			
			if (temp == null) {
				temp = getDefaultModel(date);
			}
			
			data.add(temp);
		}
		
		for (int i = 7; i < 14; i++) {
			String date = DateUtils.getYMD(-i);
			
			Iterator<EyeTimeModel> iterator = list.iterator();
			EyeTimeModel temp = null;
			while (iterator.hasNext()) {
				EyeTimeModel model = iterator.next();
				if (date.equals(model.getDate())) {
					iterator.remove();
					temp = model;
				}
			}
			
			if (temp == null) {
				temp = getDefaultModel(date);
			}
			
			last.add(temp);
		}
		
		return new Object[]{data, last};
	}
	
	public static EyeTimeModel getDefaultModel(String date) {
		EyeTimeModel model = new EyeTimeModel();
		model.setDate(date);
		model.setTime(0);
		model.setOpenTimes(0);
		
		return model;
	}
	
	/**
	 * Uses the default locale and time zone; this same text is stored under NOTIFY_DATE and
	 * compared in setSundayAlarm.
	 */
	public static String getCurrentDate() {
		SimpleDateFormat formatter  = new SimpleDateFormat ("yyyy年MM月dd日");
		Date    curDate  =   new  Date(System.currentTimeMillis());//获取当前时间    
		return formatter.format(curDate);
	}
}
