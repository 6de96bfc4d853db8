/*
 * Robolectric tests of the sign-in and task screen against EyeProtectServer, plus helpers other
 * tests import: startServer, field, idle and await. Each test logs in through EyeProtectManager,
 * builds SignActivity and waits for the task rows to load from the server. It then drives ad
 * callbacks and the sign dialog and checks the toasts, button states and shown balance. Network
 * answers are posted to the main looper from another thread, so each check after a server call
 * goes through await, which runs the looper and sleeps in turn.
 */
package com.android.eyeshield.liet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.TaskAdModel;
import com.android.eyeshield.liet.view.TaskAdItemView;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eyeprotect.server.EyeProtectServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {
    private final EyeApplication app = (EyeApplication) RuntimeEnvironment.getApplication();
    private EyeProtectServer server;
    private EyeProtectManager m;

    @Before
    public void setUp() throws Exception {
        // startServer replaces the manager singleton, so the manager is fetched only afterwards.
        server = startServer(app);
        m = EyeProtectManager.getManager(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tasksFromServerOpenTheirAdsAndAreRewarded() throws Exception {
        m.getUploadCodeToServer(app, "c1");
        await(m::getLoginState);
        SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
        ViewGroup list = a.findViewById(R.id.list_record);
        // The server's task list gives two rows here, tasks 10 and 13.
        await(() -> list.getChildCount() == 2);
        assertEquals("观看全屏视频", text(row(list, 10), R.id.mason_name));
        assertEquals("去完成", text(row(list, 13), R.id.btn));
        // No rewards yet, so the balance is 0.0.
        assertEquals("当前余额(元)：0.0", text(a, R.id.current_money));
        // tasks other than 10, 13, 14 are not shown
        List<TaskAdModel> other = new Gson().fromJson("[{taskId:12,taskName:x,state:0}]",
                new TypeToken<List<TaskAdModel>>() {}.getType());
        ((EyeProtectManager.LoginListener) field(a, "listener")).onTaskList(other);
        // A list holding only task 12 goes straight to the activity's listener, read through
        // reflection; after the looper runs, the row count is still two.
        idle();
        assertEquals(2, list.getChildCount());

        // task 13: the interaction ad opens in a dialog; clicking the ad reports the task
        row(list, 13).findViewById(R.id.btn).performClick();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ((ViewGroup) ad.findViewById(R.id.ad_area)).getChildAt(0).performClick();
        // await holds until both the reward toast and the row's new button text are in place.
        await(() -> "已获取奖励1元".equals(ShadowToast.getTextOfLatestToast())
                && "已领取".equals(text(row(list, 13), R.id.btn)));
        assertFalse(row(list, 13).findViewById(R.id.btn).isEnabled());
        // The balance goes from 0.0 to 1.0 after the 1 reward, and the row count stays two.
        assertEquals("当前余额(元)：1.0", text(a, R.id.current_money));
        assertEquals(2, list.getChildCount());

        // task 10: the full-screen video opens; a click on its bar reports the task
        row(list, 10).findViewById(R.id.btn).performClick();
        idle();
        ((TTFullScreenVideoAd.FullScreenVideoAdInteractionListener) field(field(a, "mttFullVideoAd"), "listener"))
                .onAdVideoBarClick();
        await(() -> "已获取奖励0.1元".equals(ShadowToast.getTextOfLatestToast())
                && !row(list, 10).findViewById(R.id.btn).isEnabled());
    }

    @Test
    public void signNeedsLoginThenRewardVideoReloadsUser() throws Exception {
        SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
        idle();
        // Not logged in and with no WeChat package installed, tapping sign only shows a toast and
        // opens no dialog.
        a.findViewById(R.id.today_sgin).performClick();
        assertEquals("尚未安装微信，请安装后登录!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("登录后签到领取现金奖励", text(a, R.id.current_money));

        // the WeChat login result arrives (as WXEntryActivity hands it over): the screen loads
        m.getUploadCodeToServer(app, "c1");
        ViewGroup list = a.findViewById(R.id.list_record);
        await(() -> list.getChildCount() == 2);
        assertEquals("当前余额(元)：0.0", text(a, R.id.current_money));

        // the reward video's verified reward reaches the server, which pays the sign; the user is reloaded
        sign(a);
        // The sign pays 0.2, so the balance reads 0.2 and the reloaded user has hasSign set to 1.
        await(() -> "当前余额(元)：0.2".equals(text(a, R.id.current_money)));
        assertEquals(1, m.getSignUserInfo().getHasSign());
    }

    @Test
    public void secondSignSameDayAddsNothing() throws Exception {
        m.getUploadCodeToServer(app, "c1");
        await(m::getLoginState);
        SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
        sign(a);
        await(() -> "当前余额(元)：0.2".equals(text(a, R.id.current_money)));
        sign(a);
        // the server has answered the reward callback before the app is told of the reward
        try (InputStream in = new URL(server.baseUrl() + "/eyeprotect/main/getUserInfo?userId=u1").openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"balance\":0.2,"));
        }
        idle();
        // After the second sign the shown balance is still 0.2.
        assertEquals("当前余额(元)：0.2", text(a, R.id.current_money));
    }

    /** Taps 立即签到 and the dialog's video button; waits for the app's 签到成功. */
    private static void sign(SignActivity a) throws InterruptedException {
        idle();
        // Runs pending posts and clears the last toast, so the await below can only match a toast
        // from this sign.
        ShadowToast.reset();
        a.findViewById(R.id.today_sgin).performClick();
        Dialog sign = ShadowDialog.getLatestDialog();
        assertTrue(sign.isShowing());
        sign.findViewById(R.id.sign_dialog_btn).performClick();
        // The dialog closes on the tap itself, before any reward arrives.
        assertFalse(sign.isShowing());
        await(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static TaskAdItemView row(ViewGroup list, int taskId) {
        // Finds the row by task id rather than by position, and fails with AssertionError when
        // there is no such row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TaskAdItemView v = (TaskAdItemView) list.getChildAt(i);
            if (v.getTaskAdModel().getTaskId() == taskId) {
                return v;
            }
        }
        throw new AssertionError("no row for task " + taskId);
    }

    private static String text(Object parent, int id) {
        // Accepts only a SignActivity or a ViewGroup; any other parent fails the cast.
        TextView v = parent instanceof SignActivity ? ((SignActivity) parent).findViewById(id)
                : ((ViewGroup) parent).findViewById(id);
        return v.getText().toString();
    }

    /** Starts the server stand-in and a fresh manager (the singleton would keep other tests' login and listeners),
     * then initialises the app as agreeing to the first-open hint does. */
    static EyeProtectServer startServer(EyeApplication app) throws Exception {
        EyeProtectServer server = EyeProtectServer.start(0);
        // Both addresses are set before resetManager and initApp, so the new manager and the app
        // set-up run with them.
        System.setProperty("eyeshield.server", server.baseUrl());
        System.setProperty("eyeshield.rewardCallback", server.baseUrl() + "/eyeprotect/ad/rewardCallback");
        EyeServiceTest.resetManager();
        app.initApp();
        return server;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class; an inherited field
        // throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Network answers come on OkHttp's thread and are posted to the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s; the last idle and assert make a timeout fail with
        // the condition still false.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue(done.getAsBoolean());
    }
}
