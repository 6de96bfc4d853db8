/*
 * Robolectric tests of EyeService covering its notification buttons, its daily usage rows in
 * DbService, reuse of the oldest row when the table is full, and the start after boot. Each test
 * begins with a fresh EyeProtectManager singleton and the accessibility setting at 0. Overlays are
 * found by scanning the shadow window manager for EyehieldView instances. The idle helper advances
 * the paused main looper so posted and delayed work runs. LiteActivityTest reuses the static
 * helpers defined here.
 */
package com.android.eyeshield.liet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.DateUtils;
import com.android.eyeshield.liet.common.Utils;
import com.android.eyeshield.liet.data.DbService;
import com.android.eyeshield.liet.view.EyehieldView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 9: EyeService's usage counting, its notification buttons and the start after boot. */
@RunWith(RobolectricTestRunner.class)
public class EyeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EyeService service;

    /** The manager is a process singleton; each test starts from a fresh one, as after a process start. */
    static void resetManager() throws Exception {
        // Reflection clears the private static field eyeProtectManager, so the next getManager
        // call builds a new instance. The field name must match the manager's code, or this throws
        // NoSuchFieldException.
        Field field = EyeProtectManager.class.getDeclaredField("eyeProtectManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The overlays the service has added: [eye filter, darkness] or fewer. */
    static List<View> overlays(Context context) {
        List<View> views = new ArrayList<>();
        // Only EyehieldView windows count; any other view the shadow window manager has recorded
        // is ignored.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof EyehieldView) {
                views.add(v);
            }
        }
        return views;
    }

    static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward by ms and runs every task due by
        // then. idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void setUp() throws Exception {
        resetManager();
        // Pins the secure ACCESSIBILITY_ENABLED setting to 0, so every test sees the same value
        // whatever the emulated default is.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
    }

    @After
    public void tearDown() {
        service.onDestroy(); // stops its timer
    }

    private EyeService start(Intent intent) {
        // startCommand(0, 1) passes flags 0 and start id 1 after create. The built service is kept
        // in the field so tearDown can destroy it.
        return service = Robolectric.buildService(EyeService.class, intent).create().startCommand(0, 1).get();
    }

    private void screen(String action) {
        // sendBroadcast only queues delivery on the main looper, so idle(0) runs the receivers
        // before the test reads any results.
        app.sendBroadcast(new Intent(action));
        idle(0);
    }

    private static int imageRes(View root, int id) {
        // Reads back the resource id the ImageView's drawable was created from, so icons are
        // compared by id rather than by pixels.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationButtonsOpenAppToggleFilterAndSign() {
        start(new Intent(app, EyeService.class));
        // Index 0 records a report of closed, and index 1 a report of open.
        final boolean[] told = new boolean[2];
        service.setNotifyEyeStateChangerListener(new EyeService.NotifyEyeStateChangerListener() {
            @Override
            public void eyeStateChanged(boolean isOpen) {
                told[isOpen ? 1 : 0] = true;
            }
        });
        service.addNotify();
        // The foreground notification's RemoteViews are inflated into real views so their buttons
        // can be clicked and their images read.
        View shown = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals(R.mipmap.notify_close, imageRes(shown, R.id.close_open));

        shown.findViewById(R.id.close_open).performClick();
        // idle(1100) lets the delayed work after the toggle run. After it, exactly one
        // EyehieldView, the filter, is present, and the listener has heard open.
        idle(1100);
        assertEquals(1, overlays(app).size());
        assertTrue(told[1]);
        // The toggle posts a new notification, so the view inflated earlier still shows the old
        // image. It is re-read here to see notify_open.
        View updated = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals(R.mipmap.notify_open, imageRes(updated, R.id.close_open));
        // The earlier inflated view still carries the same click intents, so clicking it again
        // toggles the filter back off.
        shown.findViewById(R.id.close_open).performClick();
        idle(0);
        assertEquals(0, overlays(app).size());
        assertTrue(told[0]);
        // Turning the filter off through the notification also stores "off" under
        // IS_OPEN_EYE_PROTECT.
        assertEquals("off", Utils.get(app, "IS_OPEN_EYE_PROTECT", ""));

        // The root area opens LiteActivity with START_FORM_SERVICE set to true and sets the
        // manager's isNeedShowAdOpenAppFromServices flag.
        shown.findViewById(R.id.notify_root_layout).performClick();
        idle(0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LiteActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(EyeService.START_FORM_SERVICE, false));
        assertTrue(EyeProtectManager.getManager(app).isNeedShowAdOpenAppFromServices());
        shown.findViewById(R.id.sign).performClick();
        idle(0);
        assertEquals(SignActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenOnOffAndTimerCountTodaysRow() throws Exception {
        start(new Intent(app, EyeService.class));
        // Rows are keyed by the date string from DateUtils.getYMD(0). Each row holds a day's lit
        // seconds and open count.
        DbService db = EyeApplication.getmInstance().getDbService();
        service.initEyeTimeData();
        service.initEyeTimeData(); // second call on the same day adds nothing
        assertEquals(1, db.findDataNum());
        String today = DateUtils.getYMD(0);
        // Creating today's row counts as the first open.
        assertEquals(1, db.getEyeByDate(today).getOpenTimes());

        long on = System.currentTimeMillis();
        // Each SCREEN_ON broadcast adds one open, so the count goes from 1 to 2.
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(2, db.getEyeByDate(today).getOpenTimes());
        // This is a real sleep, not looper idling, because the lit time comes from the wall clock.
        // Sleeping 1.1 s guarantees at least one whole second.
        Thread.sleep(1100);
        screen(Intent.ACTION_SCREEN_OFF); // a lit period under 30 s adds its whole seconds
        int lit = db.getEyeByDate(today).getTime();
        // The upper bound is the whole seconds actually elapsed since just before screen-on, so
        // any rounding up would fail this check.
        assertTrue(lit >= 1 && lit <= (System.currentTimeMillis() - on) / 1000);

        screen(Intent.ACTION_SCREEN_ON); // the timer adds 30 s every 30 s
        // Waits past the 30 s period in real time, then polls up to 3 s more in 200 ms steps,
        // because the timer's update may land a little after the period.
        Thread.sleep(30500);
        long end = System.currentTimeMillis() + 3000;
        while (db.getEyeByDate(today).getTime() == lit && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        EyeTimeModel row = db.getEyeByDate(today);
        // Only the timer's 30 s is added on top of the earlier lit seconds, and the third
        // SCREEN_ON has raised the opens to 3.
        assertEquals(lit + 30, row.getTime());
        assertEquals(3, row.getOpenTimes());
    }

    @Test
    public void fullTableReusesTheOldestRowForToday() {
        DbService db = EyeApplication.getmInstance().getDbService();
        long oldestId = 0;
        // Inserts 14 rows dated 7 to 20 days back, each with 600 s and 9 opens. The last insert,
        // 20 days back, is the oldest, and its id is kept.
        for (int d = -7; d >= -20; d--) {
            EyeTimeModel m = new EyeTimeModel();
            m.setDate(DateUtils.getYMD(d));
            m.setTime(600);
            m.setOpenTimes(9);
            oldestId = db.insert(m.getDbData());
        }
        start(new Intent(app, EyeService.class));
        service.initEyeTimeData();
        screen(Intent.ACTION_SCREEN_ON); // the reused row is written on its first update
        // The count stays at 14 because today's row took over the oldest row instead of being
        // added.
        assertEquals(14, db.findDataNum());
        EyeTimeModel row = db.getEyeByDate(DateUtils.getYMD(0));
        assertEquals(oldestId, row.getId());
        // The reused row no longer has the old 600 s and 9 opens: one open from creation plus one
        // from SCREEN_ON gives 2, and its time is 1.
        assertEquals(2, row.getOpenTimes());
        assertEquals(1, row.getTime());
    }

    @Test
    public void bootStartRestoresFilterAndNotification() {
        // The boot receiver starts EyeService with IS_FORM_BOOT_RECEIVER set. The recorded start
        // intent is then used below to run the service for real.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        Intent boot = shadowOf(app).getNextStartedService();
        assertTrue(boot.getBooleanExtra("IS_FORM_BOOT_RECEIVER", false));
        // filter stored off: only the notification comes back
        start(boot);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(EyeProtectManager.getManager(app).isNotifying());
        assertEquals(0, overlays(app).size());
        // filter stored on: filter (in the saved mode colour) and darkness come back and the notification is stored on
        int night = app.getColor(R.color.ff_night);
        Utils.put(app, "IS_OPEN_EYE_PROTECT", "on");
        Utils.put(app, "STORAGE_MODE_COLOR", night);
        // The same boot intent is delivered again with start id 2, now with the stored filter
        // state set to on.
        service.onStartCommand(boot, 0, 2);
        idle(1100);
        assertEquals(2, overlays(app).size());
        assertEquals(night, ((ColorDrawable) overlays(app).get(0).getBackground()).getColor());
        assertEquals(night, Utils.get(app, "STORAGE_MODE_COLOR", 0));
        assertEquals("on", Utils.get(app, "IS_OPEN_NOTIFY", ""));
        // a restart by the system (null intent) changes nothing
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 3));
        assertEquals(2, overlays(app).size());
    }
}
