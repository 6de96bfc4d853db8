/*
 * Robolectric tests of NotifyUseData's weekly report: the Sunday time it computes, the alarm it
 * schedules, the notification it posts when that alarm fires, and the week-on-week text built from
 * daily use rows. The wall clock is not moved; instead the default time zone is swapped, and
 * localNow picks the offset that makes local time read the wanted weekday and hour. at1105 works
 * out expected instants in that same shifted frame. Use rows are written to the app's database
 * through use, and the singleton is cleared before each test, so no earlier instance carries over.
 */
package com.android.eyeshield.liet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.android.eyeshield.liet.common.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Job 10: the Sunday 11:05 alarm and the weekly report notification with its week-on-week text. */
@RunWith(RobolectricTestRunner.class)
public class NotifyUseDataTest {
    /**
     * Expected instants are computed in UTC shifted by offset, so they do not depend on any zone's
     * rules.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is built, so restoreZone can put back the zone the JVM had before
     * localNow changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private int offset;

    @Before
    public void resetSingleton() throws Exception {
        // Clears the static field that holds the instance through reflection; without this,
        // getInstance would hand back the one left by an earlier test.
        Field f = NotifyUseData.class.getDeclaredField("notifyUseData");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local clock read the given weekday (this week or next) and time, through the default zone. */
    private void localNow(int weekday, int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance(UTC);
        c.setTimeInMillis(now);
        // Moves forward 0 to 6 days to the wanted weekday: from a Wednesday (4) to a Sunday (1) it
        // adds (1 − 4 + 7) % 7 = 4.
        c.add(Calendar.DAY_OF_MONTH, (weekday - c.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds are set to 30, so a local time of 11:05 is already past 11:05:00.
        c.set(Calendar.SECOND, 30);
        // The offset is the gap between the wanted reading and the real now, so a zone with this
        // raw offset makes local time read the wanted moment.
        offset = (int) (c.getTimeInMillis() - now);
        TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
    }

    /** The instant of 11:05:00 local, the given days after the local today. */
    private long at1105(int days) {
        Calendar c = Calendar.getInstance(UTC);
        // Adds the offset to work in the local frame, sets 11:05:00.000 there, and subtracts it
        // again to get the real instant; after localNow(WEDNESDAY, 10, 0), at1105(4) is Sunday
        // 11:05.
        c.setTimeInMillis(System.currentTimeMillis() + offset);
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 11);
        c.set(Calendar.MINUTE, 5);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() - offset;
    }

    private static void use(int daysAgo, int seconds) {
        // getYMD takes a day delta from today, so daysAgo is negated; the row stores a date and a
        // number of seconds.
        EyeApplication.getmInstance().getDbService().insert(model(DateUtils.getYMD(-daysAgo), seconds).getDbData());
    }

    private static EyeTimeModel model(String date, int seconds) {
        EyeTimeModel m = new EyeTimeModel();
        m.setDate(date);
        m.setTime(seconds);
        return m;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification report() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
    }

    private String text(int now, int last) {
        // One-row lists, so the text depends only on the two totals in seconds.
        return NotifyUseData.getNotifyText(app, Arrays.asList(model("a", now)), Arrays.asList(model("b", last)));
    }

    @Test
    public void sundayAlarmPostsWeeklyReportAndSetsNextWeek() {
        localNow(Calendar.WEDNESDAY, 10, 0);
        // 4000 s this week against 2000 s a week ago doubles the use: +100.00%, and 4000 s shows
        // as 1.1 hours.
        use(0, 4000);
        use(7, 2000);
        NotifyUseData.getInstance(app).setSundayAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Expected on the coming Sunday, four days after this Wednesday, at 11:05 local time.
        assertEquals(at1105(4), alarm.triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertNull(report());

        alarms().fireAlarm(alarm);
        // fireAlarm sends the broadcast; running the main looper lets the receiver post
        // notification 111.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = report();
        assertEquals("每周使用报告", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("过去一周共使用1.1小时,比上周增加100.00%,", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(UseTimeActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // After firing, exactly one alarm is set, at 11:05 seven days after the local today.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(at1105(7), alarms().getNextScheduledAlarm().triggerAtTime);

        // Reported today already: no further alarm.
        NotifyUseData.getInstance(app).setSundayAlarm(app);
        // getNextScheduledAlarm above removed the alarm it returned, so null here shows that the
        // second call set no new one.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void alarmTimeOnSundayAndSaturday() {
        localNow(Calendar.SATURDAY, 23, 30);
        // On Saturday at 23:30 the alarm falls on the next day; on Sunday at 11:04, today's 11:05
        // is still ahead.
        assertEquals(at1105(1), NotifyUseData.getSundayTimeInMiles(app));
        localNow(Calendar.SUNDAY, 11, 4);
        assertEquals(at1105(0), NotifyUseData.getSundayTimeInMiles(app));

        // 11:05 on a Sunday reports at once; with no use last week nothing is posted and no alarm set.
        localNow(Calendar.SUNDAY, 11, 5);
        // 600 s today but no rows for last week: a zero last week makes the text null, as
        // weekOnWeekText shows.
        use(0, 600);
        NotifyUseData.getInstance(app).setSundayAlarm(app);
        assertNull(report());
        assertNull(alarms().peekNextScheduledAlarm());

        localNow(Calendar.SUNDAY, 12, 0);
        // 600 s eight days ago is inside days 7-13, so both weeks total 600 s and the text reads
        // 10 minutes with no change.
        use(8, 600);
        NotifyUseData.getInstance(app).setSundayAlarm(app);
        assertEquals("过去一周共使用10分钟,与上周基本持平,", report().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(at1105(7), alarms().getNextScheduledAlarm().triggerAtTime);
        // Only one alarm was set, the one read just above.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void weekOnWeekText() {
        // 1030 vs 1000 is +3.00%; 1020 (+2%) and 980 (−2%) read as no change; 970 gives −3.00%; 0
        // gives −100.00%; minutes show as 1030 / 60 → 17 and 980 / 60 → 16.
        assertEquals("过去一周共使用17分钟,比上周增加3.00%,", text(1030, 1000));
        assertEquals("过去一周共使用17分钟,与上周基本持平,", text(1020, 1000));
        assertEquals("过去一周共使用16分钟,与上周基本持平,", text(980, 1000));
        assertEquals("过去一周共使用16分钟,比上周变化-3.00%,", text(970, 1000));
        assertEquals("过去一周共使用0分钟,比上周变化-100.00%,", text(0, 1000));
        assertNull(text(100, 0));

        // Days 0-6 are this week, 7-13 last week, older rows ignored; of two rows for a day the last counts.
        List<EyeTimeModel> rows = new ArrayList<>(Arrays.asList(model(DateUtils.getYMD(0), 3000),
                model(DateUtils.getYMD(-1), 100), model(DateUtils.getYMD(-1), 500), model(DateUtils.getYMD(-6), 100),
                model(DateUtils.getYMD(-7), 1000), model(DateUtils.getYMD(-13), 2000), model(DateUtils.getYMD(-14), 9999)));
        // Returns two lists, this week then last, each holding seven days from the newest back:
        // week.get(1) is yesterday and last.get(6) is 13 days ago.
        Object[] lists = NotifyUseData.getNotifyLists(rows);
        @SuppressWarnings("unchecked") List<EyeTimeModel> week = (List<EyeTimeModel>) lists[0];
        @SuppressWarnings("unchecked") List<EyeTimeModel> last = (List<EyeTimeModel>) lists[1];
        assertEquals(7, week.size());
        assertEquals(7, last.size());
        assertEquals(DateUtils.getYMD(0), week.get(0).getDate());
        // Yesterday has two rows, 100 and 500; the later one, 500, is kept.
        assertEquals(500, week.get(1).getTime());
        assertEquals(DateUtils.getYMD(-13), last.get(6).getDate());
        // This week is 3000 + 500 + 100 = 3600 s = 60 minutes, last week 1000 + 2000 = 3000 s, and
        // 3600 / 3000 gives +20.00%; the 9999 s row from 14 days ago is left out.
        assertEquals("过去一周共使用60分钟,比上周增加20.00%,", NotifyUseData.getNotifyText(app, week, last));
    }
}
