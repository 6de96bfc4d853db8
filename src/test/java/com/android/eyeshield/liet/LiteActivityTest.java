/*
 * Robolectric tests of LiteActivity driving EyeService. After the setUp state, each test opens the
 * screen and creates the service that the screen asked to start. The parallel arrays map each of
 * the five mode buttons, by index, to its filter colour, normal and pressed images, and intro
 * string, so index 3 means night everywhere. Overlays come from EyeServiceTest's helpers, and the
 * darkness layer is told apart from the colour filter only by its background colour. The last
 * tests cover the delayed permission dialog and the path from the splash screen.
 */
package com.android.eyeshield.liet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the main screen with its mode buttons, switches and sliders, acting through EyeService. */
@RunWith(RobolectricTestRunner.class)
public class LiteActivityTest {
    private static final int[] MODES = {R.id.ff_eye_blue, R.id.ff_eye_out, R.id.ff_eye_sleep, R.id.ff_eye_night, R.id.ff_eye_game};
    private static final int[] COLOURS = {R.color.ff_blue, R.color.ff_out, R.color.ff_sleep, R.color.ff_night, R.color.ff_game};
    private static final int[] IMAGES_N = {R.mipmap.ff_blue_n, R.mipmap.ff_out_n, R.mipmap.ff_sleep_n, R.mipmap.ff_night_n, R.mipmap.ff_game_n};
    private static final int[] IMAGES_P = {R.mipmap.ff_blue_p, R.mipmap.ff_out_p, R.mipmap.ff_sleep_p, R.mipmap.ff_night_p, R.mipmap.ff_game_p};
    private static final int[] INTROS = {R.string.ff_blue_intr, R.string.ff_out_intr, R.string.ff_sleep_intr, R.string.ff_night_intr, R.string.ff_game_intr};

    private final Application app = RuntimeEnvironment.getApplication();
    private LiteActivity activity;
    private EyeService service;

    @Before
    public void setUp() throws Exception {
        // a later open: hint agreed, app initialised, overlay allowed
        EyeServiceTest.resetManager();
        Utils.setFirstOpenAppForUserHintFalse(app);
        EyeApplication.getmInstance().initApp();
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.onDestroy(); // stops its timer
        }
    }

    /** Opens the screen, then creates the service it starts, which reports ready. */
    private void open() {
        // Building the activity only records its startService call. The test pulls that intent,
        // checks IS_FORM_LTE_MAIN, and builds the service from it.
        activity = Robolectric.buildActivity(LiteActivity.class).setup().get();
        Intent start = shadowOf(app).getNextStartedService();
        assertTrue(start.getBooleanExtra("IS_FORM_LTE_MAIN", false));
        service = Robolectric.buildService(EyeService.class, start).create().startCommand(0, 1).get();
        // idle(1100) lets the service's ready report reach the screen and the delayed restores run
        // before any check.
        EyeServiceTest.idle(1100);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Each click is followed by 1100 ms of looper time, so delayed overlay updates land before
        // the assertions.
        EyeServiceTest.idle(1100);
    }

    /** The darkness layer (true) or the colour filter (false), or null when not shown. */
    private View overlay(boolean darkness) {
        int dark = app.getColor(R.color.ff_screen_darkness);
        for (View v : EyeServiceTest.overlays(app)) {
            // A view counts as the darkness layer when its background equals ff_screen_darkness;
            // every other EyehieldView counts as the filter.
            if ((((ColorDrawable) v.getBackground()).getColor() == dark) == darkness) {
                return v;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Checks which mode image is highlighted (-1: none) and the intro text. */
    private void assertModeShown(int mode) {
        for (int i = 0; i < MODES.length; i++) {
            View icon = activity.findViewById(MODES[i]).findViewById(R.id.item_image_icon);
            // Compares the resource each icon background came from. The given mode must show its
            // _p image and every other mode its _n image; with -1, every icon must show _n.
            assertEquals("mode " + i, i == mode ? IMAGES_P[i] : IMAGES_N[i], shadowOf(icon.getBackground()).getCreatedFromResId());
        }
        // With no mode selected, the intro text is a single space, not an empty string.
        assertEquals(mode < 0 ? " " : app.getString(INTROS[mode]), text(R.id.eye_hield_mode_intr));
    }

    /** Drags a slider to progress as a user does. */
    private void drag(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // The listener is fetched from the shadow and called by hand so that fromUser is true, as
        // during a real drag. setProgress alone would report fromUser as false.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    @Test
    public void serviceReadyRestoresSlidersModeFilterAndNotification() {
        int night = app.getColor(R.color.ff_night);
        // Stores the values the screen and service read on start: darkness 40, filter 30, the
        // night colour, and both the filter and the notification on.
        Utils.put(app, "STORAGE_DARKNESS_PROGRESS", 40);
        Utils.put(app, "STORAGE_EYE_PROTECT_PROGRESS", 30);
        Utils.put(app, "STORAGE_MODE_COLOR", night);
        Utils.put(app, "IS_OPEN_EYE_PROTECT", "on");
        Utils.put(app, "IS_OPEN_NOTIFY", "on");
        open();
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.change_light)).getProgress());
        assertEquals("40%", text(R.id.system_light_progress_text));
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.change_eye_light)).getProgress());
        assertEquals("30%", text(R.id.eye_progress_text));
        // Darkness alpha is progress / 100, so 40 gives 0.4.
        assertEquals(0.4f, overlay(true).getAlpha(), 1e-4);
        assertEquals(night, ((ColorDrawable) overlay(false).getBackground()).getColor());
        // Filter alpha maps 0..100 onto 0.2..1.0 as 0.2 + p / 100 * 0.8, so 30 gives 0.44.
        assertEquals(0.2f + 0.3f * 0.8f, overlay(false).getAlpha(), 1e-4);
        // The night colour is index 3 in the mode arrays, so that mode is the one highlighted.
        assertModeShown(3);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // isForegroundStopped being false means the service is still in the foreground with its
        // notification.
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(app.getString(R.string.open_notify), text(R.id.check_notify_state));
    }

    @Test
    public void modeButtonsShowTheirColourAndHighlightTheirMode() {
        open();
        for (int i = 0; i < MODES.length; i++) {
            // Each mode click recolours the filter, stores the colour under STORAGE_MODE_COLOR,
            // and highlights only that button with its intro.
            click(MODES[i]);
            int colour = app.getColor(COLOURS[i]);
            assertEquals(colour, ((ColorDrawable) overlay(false).getBackground()).getColor());
            assertEquals(colour, Utils.get(app, "STORAGE_MODE_COLOR", 0));
            assertModeShown(i);
        }
    }

    @Test
    public void masterSwitchTurnsFilterAndDarknessOnAndOffAndStoresIt() {
        open();
        // With nothing stored, switching on shows both layers, stores "on", and highlights mode 0.
        click(R.id.switch_button);
        assertNotNull(overlay(false));
        assertNotNull(overlay(true));
        assertEquals("on", Utils.get(app, "IS_OPEN_EYE_PROTECT", ""));
        assertModeShown(0);
        // Switching off after choosing the game mode removes both layers and clears the highlight
        // and the intro text.
        click(R.id.ff_eye_game);
        click(R.id.switch_button);
        assertEquals(0, EyeServiceTest.overlays(app).size());
        assertEquals("off", Utils.get(app, "IS_OPEN_EYE_PROTECT", ""));
        assertModeShown(-1);
    }

    @Test
    public void slidersSetOverlayAlphaShowPercentAndStoreProgress() {
        open();
        click(R.id.switch_button);
        drag(R.id.change_light, 40);
        assertEquals(0.4f, overlay(true).getAlpha(), 1e-4);
        assertEquals("40%", text(R.id.system_light_progress_text));
        assertEquals(40, Utils.get(app, "STORAGE_DARKNESS_PROGRESS", 0));
        drag(R.id.change_eye_light, 75);
        // At 75 the filter alpha is 0.2 + 0.75 * 0.8 = 0.8.
        assertEquals(0.2f + 0.75f * 0.8f, overlay(false).getAlpha(), 1e-4);
        assertEquals("75%", text(R.id.eye_progress_text));
        assertEquals(75, Utils.get(app, "STORAGE_EYE_PROTECT_PROGRESS", 0));
        // at 0 the darkness layer is clear while the filter keeps its 0.2 floor; 100 is opaque
        drag(R.id.change_light, 0);
        drag(R.id.change_eye_light, 0);
        assertEquals(0f, overlay(true).getAlpha(), 1e-4);
        assertEquals(0.2f, overlay(false).getAlpha(), 1e-4);
        drag(R.id.change_eye_light, 100);
        assertEquals(1f, overlay(false).getAlpha(), 1e-4);
        assertEquals("100%", text(R.id.eye_progress_text));
    }

    @Test
    public void notificationSwitchAddsAndRemovesNotificationAndStoresIt() {
        open();
        // The notification was never stored as on, so after open the service is not in the
        // foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
        click(R.id.switch_button_notify);
        assertFalse(shadowOf(service).isForegroundStopped());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals("on", Utils.get(app, "IS_OPEN_NOTIFY", ""));
        assertEquals(app.getString(R.string.open_notify), text(R.id.check_notify_state));
        // with notifications blocked the user is sent to the app's settings, and the switch still acts
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        click(R.id.switch_button_notify);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals("off", Utils.get(app, "IS_OPEN_NOTIFY", ""));
        assertEquals(app.getString(R.string.close_notify), text(R.id.check_notify_state));
        assertEquals(app.getString(R.string.open_notify), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void permissionDialogAfterThreeSecondsThenMustPermissions() {
        // Denies overlay permission for this test, so the screen's permission prompts come into
        // play.
        ShadowSettings.setCanDrawOverlays(false);
        // a screen left within the 3 s shows nothing afterwards
        Robolectric.buildActivity(LiteActivity.class).setup().pause().stop().destroy();
        EyeServiceTest.idle(3200);
        assertNull(ShadowDialog.getLatestDialog());
        activity = Robolectric.buildActivity(LiteActivity.class).setup().get();
        // before the service is ready a mode button only asks for the overlay permission
        activity.findViewById(R.id.ff_eye_blue).performClick();
        // The mode click starts the overlay permission settings screen instead of acting. No
        // overlay appears, and no colour is stored, so the -1 default comes back.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, EyeServiceTest.overlays(app).size());
        assertEquals(-1, (int) Utils.get(app, "STORAGE_MODE_COLOR", -1));
        // The 2800 ms and 400 ms waits after the second activity's setup bracket the 3 s delay: no
        // dialog at 2.8 s, a showing dialog at 3.2 s.
        EyeServiceTest.idle(2800);
        assertNull(ShadowDialog.getLatestDialog());
        EyeServiceTest.idle(400);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // permission_done leads to a runtime permission request with request code 1001.
        dialog.findViewById(R.id.permission_done).performClick();
        EyeServiceTest.idle(0);
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Feeding a denial back into onRequestPermissionsResult produces the deny_permission_hint
        // toast.
        activity.onRequestPermissionsResult(1001, new String[]{"p"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.deny_permission_hint), ShadowToast.getTextOfLatestToast());
    }

    /** Starts from the splash, as a later open does, with or without network. */
    private void startFromSplash(boolean online) {
        // Offline is modelled by a null active network, and online by a connected Wi-Fi
        // NetworkInfo.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(!online ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The same 3700 ms is waited in both cases, so the offline path must also have reached
        // LiteActivity by then.
        Robolectric.buildActivity(StartLogoActivity.class).setup();
        EyeServiceTest.idle(3700); // online, the splash ad shows for 3 s
        assertEquals(LiteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // open() then pulls the service start that LiteActivity recorded, as in the other tests.
        open();
    }

    /** Offline the splash skips its configuration step and the sign entry stays hidden; online it opens SignActivity. */
    @Test
    public void signEntryAfterStartOpensSignActivityAndStaysHiddenOffline() {
        // Offline, the sign entry is GONE, yet a click still runs its handler: it shows the fixed
        // toast text checked below and starts no activity.
        startFromSplash(false);
        View sign = activity.findViewById(R.id.sign_get_money);
        assertEquals(View.GONE, sign.getVisibility());
        sign.performClick();
        assertEquals("\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The first run's service is destroyed here because tearDown only destroys the one held in
        // the field, which the second run replaces.
        service.onDestroy();

        // In the online run the same entry is visible, and its click opens SignActivity.
        startFromSplash(true);
        sign = activity.findViewById(R.id.sign_get_money);
        assertEquals(View.VISIBLE, sign.getVisibility());
        sign.performClick();
        assertEquals(SignActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
