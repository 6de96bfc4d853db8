/*
 * Robolectric tests of the splash screen's start-up path. On a first open, a privacy hint dialog
 * appears about half a second after start. Agreeing runs the app set-up, clears the first-open
 * flag, asks for phone-state and storage permissions, and after the permission result and the
 * splash ad time starts LiteActivity. Disagreeing finishes the splash without starting anything
 * and leaves the flag set. Later opens skip the hint and go from the splash ad to the main screen.
 * Time is moved on with EyeServiceTest.idle, given in milliseconds.
 */
package com.android.eyeshield.liet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the splash, the first-open privacy hint and the way on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartLogoActivityTest {
    /**
     * Gives access to the shadow's queue of started activities and to the preference helpers in
     * Utils.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees the next start; a
     * null here would fail on getComponent.
     */
    private void assertMainScreenStarted(StartLogoActivity splash) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LiteActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Proves the hint shows between 400 and 600 ms: no dialog after the first 400 ms, and the
     * latest dialog after 200 ms more, which may be null if none appeared.
     */
    private Dialog hintAfter500ms() {
        EyeServiceTest.idle(400);
        assertNull(ShadowDialog.getLatestDialog());
        EyeServiceTest.idle(200);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstOpenAgreeInitsAppStoresFlagAsksPermissionsThenOpensMainScreen() {
        StartLogoActivity splash = Robolectric.buildActivity(StartLogoActivity.class).setup().get();
        Dialog hint = hintAfter500ms();
        assertTrue(hint.isShowing());
        // Before consent the WX API is still null, so app set-up waits on the user's choice.
        assertNull(EyeApplication.getmInstance().getWXApi());

        hint.findViewById(R.id.user_hint_agree).performClick();
        assertNotNull(EyeApplication.getmInstance().getWXApi()); // initApp ran
        assertFalse(hint.isShowing());
        // With the flag cleared, later opens skip the hint, as the third test relies on.
        assertFalse(Utils.isFirstOpenAppForUserHint(app));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // assertArrayEquals is order-sensitive, so the phone-state permission must be requested
        // before the storage one.
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // the permission screen, not yet the main screen
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        // denied or granted, the splash goes on
        splash.onRequestPermissionsResult(1001, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // 3700 ms leaves 700 ms of slack past the 3 s ad time.
        EyeServiceTest.idle(3700); // the splash ad shows for 3 s
        assertMainScreenStarted(splash);
    }

    @Test
    public void firstOpenDisagreeClosesTheApp() {
        StartLogoActivity splash = Robolectric.buildActivity(StartLogoActivity.class).setup().get();
        hintAfter500ms().findViewById(R.id.user_hint_disagree).performClick();
        // 7000 ms is well beyond the 3 s ad time, so any timer that would open the main screen has
        // had its chance; the null check below shows none did.
        EyeServiceTest.idle(7000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The flag stays set, so the next open shows the hint again.
        assertTrue(Utils.isFirstOpenAppForUserHint(app));
    }

    @Test
    public void laterOpensShowTheSplashAdThenMainScreen() {
        // hint agreed before, or usage rows already there: no hint; with ads on the splash ad shows
        // until its time is over, then the main screen
        for (int i = 0; i < 2; i++) {
            // Two routes skip the hint: on pass 0 the flag is cleared; on pass 1 it is set back to
            // true, so only the stored usage row keeps the hint away.
            if (i == 0) {
                Utils.setFirstOpenAppForUserHintFalse(app);
            } else {
                Utils.put(app, "FIRST_OPEN_USER_HINT", true);
                EyeTimeModel row = new EyeTimeModel();
                row.setDate("2024-01-01");
                EyeApplication.getmInstance().getDbService().insert(row.getDbData());
            }
            StartLogoActivity splash = Robolectric.buildActivity(StartLogoActivity.class).setup().get();
            // At 750 ms, past the 500 ms hint time, neither a dialog nor the main screen has
            // appeared, and the logo_ad container holds the one ad view.
            EyeServiceTest.idle(750);
            assertNull(shadowOf(app).getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(1, ((ViewGroup) splash.findViewById(R.id.logo_ad)).getChildCount());
            // 750 + 2500 = 3250 ms, just past the 3 s ad time.
            EyeServiceTest.idle(2500);
            assertMainScreenStarted(splash);
        }
    }
}
