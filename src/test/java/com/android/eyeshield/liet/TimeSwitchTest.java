/*
 * Robolectric tests of the timed switch path. An explicit broadcast to OpenTimeReceiver or
 * CloseTimeReceiver starts StartServiceActivity. That activity finishes at once and starts
 * EyeService with code 11 for open or 12 for close. Once the service exists, the same broadcasts
 * start nothing. A close time a few minutes ahead is scheduled as an AlarmManager alarm for today.
 * Each test first calls EyeServiceTest.resetManager.
 */
package com.android.eyeshield.liet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Job 11: the time switch receivers start StartServiceActivity, which starts EyeService with 11 or 12. */
@RunWith(RobolectricTestRunner.class)
public class TimeSwitchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        EyeServiceTest.resetManager();
    }

    @Test
    public void openAndCloseAlarmsStartEyeServiceWithTheirCode() {
        // The order matters: index 0 must yield code 11 and index 1 code 12.
        Class<?>[] receivers = {OpenTimeReceiver.class, CloseTimeReceiver.class};
        Intent start = null;
        for (int i = 0; i < 2; i++) {
            // what the alarm delivers: an explicit broadcast to the manifest receiver
            app.sendBroadcast(new Intent(app, receivers[i]));
            // Idling the main looper delivers the broadcast and runs the receiver before the
            // started-activity queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent activity = shadowOf(app).getNextStartedActivity();
            assertEquals(StartServiceActivity.class.getName(), activity.getComponent().getClassName());
            // StartServiceActivity is finishing right after create, so it does its work in
            // onCreate and shows no screen.
            assertTrue(Robolectric.buildActivity(StartServiceActivity.class, activity).create().get().isFinishing());
            // After the loop, start holds the close intent with code 12, which is used to create
            // the service below.
            start = shadowOf(app).getNextStartedService();
            assertEquals(EyeService.class.getName(), start.getComponent().getClassName());
            // The -1 default makes a missing extra fail instead of matching.
            assertEquals(11 + i, start.getIntExtra(TimeSwitchManager.IS_OPEN_OR_CLOSE, -1));
        }
        // the service takes the code (11/12 are only logged) and keeps running
        EyeService service = Robolectric.buildService(EyeService.class, start).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(start, 0, 1));
        // Even the close code leaves no eye-protect view added.
        assertFalse(EyeProtectManager.getManager(app).isAddEyeProtectView());
        // with the service running the receivers start nothing
        for (Class<?> receiver : receivers) {
            app.sendBroadcast(new Intent(app, receiver));
        }
        // One idle after both sends delivers both broadcasts, and neither starts an activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closeAlarmIsSetForTodayWhileItsTimeIsAhead() {
        // Only the hour and minute are passed, so seconds drop off: at 10:15:40 the target is
        // 10:17, 80 s ahead, never more than 2 minutes.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 2);
        TimeSwitchManager manager = TimeSwitchManager.getManager(app);
        manager.setCloseTime(app, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        manager.setCloseTimePendingIntent(app);
        // triggerAtTime is the wall-clock time in milliseconds of the earliest alarm the shadow
        // has recorded.
        long at = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime;
        // An alarm pushed to tomorrow would be about 24 h away, so this upper bound is enough to
        // show it is set for today.
        assertTrue(at - System.currentTimeMillis() <= 2 * 60 * 1000);
    }
}
