/*
 * Robolectric tests of the usage report screen and of the time table behind it. Rows of seconds
 * and screen-on counts are inserted into DbService for days counted back from today, then
 * UseTimeActivity is built. The tests check today's texts, the seven time and open-count bars, the
 * week-on-week line, and the storage permission request from the share button. They also pin
 * StringUtils.formatTimeS on set inputs and check DbService's lookups on an empty and a filled
 * table. Legacy graphics mode makes a canvas record the text drawn on it, which is how the bars
 * are read.
 */
package com.android.eyeshield.liet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.DateUtils;
import com.android.eyeshield.liet.common.StringUtils;
import com.android.eyeshield.liet.data.DbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 3: the usage report built from the time table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class UseTimeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one table row: a date string, seconds of use and screen-on count.
     */
    private static EyeTimeModel row(String date, int seconds, int opens) {
        EyeTimeModel m = new EyeTimeModel();
        m.setDate(date);
        m.setTime(seconds);
        m.setOpenTimes(opens);
        return m;
    }

    /**
     * daysAgo is negated for getYMD, so use(2, ...) stores a row dated two days before today.
     */
    private static void use(int daysAgo, int seconds, int opens) {
        db().insert(row(DateUtils.getYMD(-daysAgo), seconds, opens).getDbData());
    }

    private static DbService db() {
        return EyeApplication.getmInstance().getDbService();
    }

    private static String text(UseTimeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts the bar draws: its value (none for zero), then its date. */
    private static List<String> drawn(ViewGroup bars, int index) {
        // The bitmap only needs to be big enough to hold one bar's drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 500, Bitmap.Config.ARGB_8888));
        bars.getChildAt(index).draw(canvas);
        // In LEGACY mode the canvas shadow is a ShadowLegacyCanvas, which keeps each drawText call
        // in order.
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /**
     * substring(5) drops the first five characters, so a date like 2024-03-10 becomes 03-10, the
     * form the bars draw.
     */
    private static String day(int daysAgo) {
        return DateUtils.getYMD(-daysAgo).substring(5);
    }

    @Test
    public void reportShowsSevenDaysTodayAndWeekOnWeek() {
        // Days 0 and 2 make this week's 6000 s, and day 8 alone makes last week's 4000 s. Day 20
        // falls in neither week, or the rise would not be 50%.
        use(0, 5400, 12);
        use(2, 600, 3);
        use(8, 4000, 1);
        use(20, 9000, 9);
        UseTimeActivity a = Robolectric.buildActivity(UseTimeActivity.class).setup().get();

        // 5400 s is 1.5 hours.
        assertEquals("今日使用：1.5小时", text(a, R.id.date_use_time_text));
        assertEquals("今天亮屏12次", text(a, R.id.date_open_time_text));
        ViewGroup times = a.findViewById(R.id.eye_time_layout);
        ViewGroup opens = a.findViewById(R.id.eye_open_time_layout);
        assertEquals(7, times.getChildCount());
        assertEquals(7, opens.getChildCount());
        // Oldest on the left, today on the right.
        assertEquals(Arrays.asList(day(6)), drawn(times, 0));
        // Bar index i is 6 - i days ago, so bar 4 is two days ago, with 600 s = 10 minutes.
        assertEquals(Arrays.asList("10分钟", day(2)), drawn(times, 4));
        assertEquals(Arrays.asList("1.5小时", day(0)), drawn(times, 6));
        assertEquals(Arrays.asList("3次", day(2)), drawn(opens, 4));
        assertEquals(Arrays.asList("12次", day(0)), drawn(opens, 6));
        // 6000 s against 4000 s last week; 6000 / 7 = 857 s a day.
        View report = a.findViewById(R.id.use_report_text);
        assertEquals(View.VISIBLE, report.getVisibility());
        // (6000 - 4000) / 4000 = 50.00%; 6000 s = 1.67 h, shown as 1.7; 857 s = 14.3 minutes,
        // shown as 14.
        assertEquals("过去一周共使用1.7小时,比上周增加50.00%,日均使用14分钟", text(a, R.id.use_report_text));

        // Without the storage permission the share click requests it with code 1001.
        a.findViewById(R.id.share_use_time_data).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.share_use_time_data).performClick();
        // After the grant, a second click makes no new request, so the last request is still the
        // same object.
        assertSame(request, shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void noUseTodayAndNoneLastWeek() {
        // Only yesterday has use, so today shows zero and last week has no total.
        use(1, 3000, 2);
        UseTimeActivity a = Robolectric.buildActivity(UseTimeActivity.class).setup().get();
        assertEquals("今日使用：0分钟", text(a, R.id.date_use_time_text));
        assertEquals("今天亮屏0次", text(a, R.id.date_open_time_text));
        assertEquals(Arrays.asList(day(0)), drawn((ViewGroup) a.findViewById(R.id.eye_time_layout), 6));
        assertEquals(Arrays.asList("50分钟", day(1)), drawn((ViewGroup) a.findViewById(R.id.eye_time_layout), 5));
        // The report line stays GONE when last week has no use, even with 3000 s this week.
        assertEquals(View.GONE, a.findViewById(R.id.use_report_text).getVisibility());
    }

    @Test
    public void formatTimeHoursAndMinutes() {
        // Up to 3600 s shows whole minutes, rounded down (59 gives 0). Above that it shows hours
        // to one rounded decimal with .0 dropped: 3700 is 1.03 h and gives 1, 14250 is 3.96 h and
        // gives 4.
        String[][] cases = {{"0", "0分钟"}, {"59", "0分钟"}, {"1800", "30分钟"}, {"3600", "60分钟"}, {"3700", "1小时"},
                {"7200", "2小时"}, {"9000", "2.5小时"}, {"14250", "4小时"}, {"37800", "10.5小时"}};
        for (String[] c : cases) {
            // The input is the failure message, so a broken case names itself.
            assertEquals(c[0], c[1], StringUtils.formatTimeS(app, Long.parseLong(c[0])));
        }
    }

    @Test
    public void databaseQueriesTheReportAndTimerUse() {
        assertTrue(db().findAll().isEmpty());
        assertNull(db().findEarliestDate());
        assertEquals(0, db().findDataNum());
        assertNull(db().getEyeByDate("2024-02-20"));

        // Rows go in out of date order; findAll returns them in ascending date order.
        db().insert(row("2024-03-10", 30, 1).getDbData());
        long id = db().insert(row("2024-02-20", 60, 2).getDbData());
        db().insert(row("2024-01-05", 90, 3).getDbData());
        List<String> dates = new ArrayList<>();
        for (EyeTimeModel m : db().findAll()) {
            dates.add(m.getDate());
        }
        assertEquals(Arrays.asList("2024-01-05", "2024-02-20", "2024-03-10"), dates);
        EyeTimeModel m = db().getEyeByDate("2024-02-20");
        // insert returns the new row's id, which the date lookup returns with the row.
        assertEquals(id, m.getId());
        assertEquals(60, m.getTime());
        assertEquals(2, m.getOpenTimes());
        // A date lookup needs the exact string; the prefix 2024-02-2 matches nothing.
        assertNull(db().getEyeByDate("2024-02-2"));
        assertEquals("2024-01-05", db().findEarliestDate().getDate());
        assertEquals(3, db().findDataNum());
    }
}
