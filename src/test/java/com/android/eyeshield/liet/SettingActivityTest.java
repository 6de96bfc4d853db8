/*
 * Robolectric tests of the settings screen: each entry is clicked and its effect checked, whether
 * a clipboard text and toast, a WeChat auth request, the login and logout display, a dialog, a
 * started activity or a store intent. The agreement and privacy texts that YSXYActivity shows are
 * checked too. setUp resets the manager and puts a dynamic proxy in place of the app's WeChat API,
 * so each sendReq is recorded in sent instead of reaching the SDK. Started activities are not
 * launched but read back through shadowOf(app).getNextStartedActivity.
 */
package com.android.eyeshield.liet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import eyeprotect.server.EyeProtectServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 4: the settings screen and its entries; YSXYActivity's GBK texts. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time and holds
     * the requests in the order they were sent.
     */
    private final List<BaseReq> sent = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the manager singleton, so login state from another test does not show on this
        // screen.
        EyeServiceTest.resetManager();
        // The WeChat API the app registers, recording what it is asked to send.
        Field api = EyeApplication.class.getDeclaredField("api");
        api.setAccessible(true);
        // Sets the app instance's private api field through reflection, so any WeChat call the app
        // makes reaches the handler below.
        api.set(EyeApplication.getmInstance(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // sendReq is recorded and reported as sent; any other method answers false
                        // when it is declared boolean and null otherwise.
                        if (method.getName().equals("sendReq")) {
                            sent.add((BaseReq) args[0]);
                            return true;
                        }
                        return method.getReturnType() == boolean.class ? false : null;
                    }
                }));
    }

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock by millis and runs every post that falls due,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent clickAndGetStarted(SettingActivity a, int id) {
        a.findViewById(id).performClick();
        // Each call takes one started intent off the queue, and gives null when the click started
        // nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void copyAccountName() {
        SettingActivity a = open();
        a.findViewById(R.id.watch_us).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例公众号sample-account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制公众号名称", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatLoginAsksWechatOnlyWhenInstalled() {
        SettingActivity a = open();
        a.findViewById(R.id.wx_login).performClick();
        // With no WeChat package installed, the click only shows a toast and sends no request.
        assertEquals("尚未安装微信，请安装后登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Once a package with this name is installed, the install check passes and the next click
        // sends one SendAuth request with the scope and state shown.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        a.findViewById(R.id.wx_login).performClick();
        assertEquals(1, sent.size());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        assertEquals("wechat_sdk_demo_test", ((SendAuth.Req) sent.get(0)).state);
    }

    @Test
    public void loginShowsUserThenLogOut() throws Exception {
        SettingActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.my_money).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.exit).getVisibility());
        // Logged out, the money and exit entries stay hidden.
        assertEquals("版本号：2.5.78", text(a, R.id.version_text));

        EyeProtectServer server = EyeProtectServer.start(0);
        // The app reads its server address from this property; it is cleared in finally, so later
        // tests are not pointed at a stopped server.
        System.setProperty("eyeshield.server", server.baseUrl());
        try {
            EyeProtectManager.getManager(app).getUploadCodeToServer(app, "code-t2");
            // Polls up to 250 times, running the looper and sleeping 20 ms each round (about 5 s),
            // and stops as soon as the user name shows.
            for (int i = 0; i < 250 && !text(a, R.id.user_name).equals("微信用户1"); i++) {
                idle(20);
                Thread.sleep(20);
            }
        } finally {
            server.stop();
            System.clearProperty("eyeshield.server");
        }
        // Runs UI updates posted with a delay of up to 600 ms before checking the screen.
        idle(600);
        assertEquals("微信用户1", text(a, R.id.user_name));
        assertTrue(EyeProtectManager.getManager(app).getLoginState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_money).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.exit).getVisibility());
        assertEquals(MyMoneyActivity.class.getName(), clickAndGetStarted(a, R.id.my_money).getComponent().getClassName());
        // While logged in, the login entry sends no WeChat request.
        a.findViewById(R.id.wx_login).performClick();
        assertTrue(sent.isEmpty());

        a.findViewById(R.id.exit).performClick();
        // Logout clears the login state at once; the name and hidden entries show only after the
        // looper has run.
        assertFalse(EyeProtectManager.getManager(app).getLoginState());
        idle(600);
        assertEquals("点击登录", text(a, R.id.user_name));
        assertEquals(View.GONE, a.findViewById(R.id.my_money).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.exit).getVisibility());
    }

    @Test
    public void entriesOpenPermissionDialogAndCommonProblems() {
        SettingActivity a = open();
        a.findViewById(R.id.permission_eye).performClick();
        // permission_eye opens a dialog, while eye_problem starts CommonProblemActivity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(CommonProblemActivity.class.getName(), clickAndGetStarted(a, R.id.eye_problem).getComponent().getClassName());
    }

    @Test
    public void rateUsOpensHuaweiStoreElseAnyMarket() {
        SettingActivity a = open();
        // Robolectric records any started intent by default, so the first click gives the explicit
        // intent aimed at the store package.
        Intent huawei = clickAndGetStarted(a, R.id.rate_us);
        assertEquals(Intent.ACTION_VIEW, huawei.getAction());
        assertEquals("market://details?id=com.android.eyeshield", huawei.getDataString());
        assertEquals("com.huawei.appmarket", huawei.getComponent().getPackageName());

        // Without the Huawei store the generic market intent is sent; without any market nothing is.
        shadowOf(app).checkActivities(true);
        assertNull(clickAndGetStarted(a, R.id.rate_us));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.eyeshield"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "some.market";
        store.activityInfo.name = "some.market.Details";
        // Once some activity resolves the plain market URI, the click gives an implicit intent
        // with the same data and the NEW_TASK flag.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        Intent any = clickAndGetStarted(a, R.id.rate_us);
        assertNull(any.getComponent());
        assertEquals(market.getData(), any.getData());
        assertTrue((any.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void agreementAndPrivacyShowGbkTexts() {
        SettingActivity a = open();
        Intent xieyi = clickAndGetStarted(a, R.id.user_xieyi);
        Intent yinsi = clickAndGetStarted(a, R.id.user_yingsi);
        assertEquals(YSXYActivity.class.getName(), xieyi.getComponent().getClassName());
        assertEquals(YSXYActivity.class.getName(), yinsi.getComponent().getClassName());

        // YSXYActivity is built with the intent from the settings click, so that intent's extras
        // choose the title and text.
        YSXYActivity one = Robolectric.buildActivity(YSXYActivity.class, xieyi).setup().get();
        assertEquals("用户协议", text(one, R.id.title));
        assertTrue(text(one, R.id.content).startsWith("护眼助手用户协议\n"));
        YSXYActivity two = Robolectric.buildActivity(YSXYActivity.class, yinsi).setup().get();
        assertEquals("隐私政策", text(two, R.id.title));
        assertTrue(text(two, R.id.content).startsWith("护眼助手隐私政策\n"));
        // No U+FFFD replacement character, so the GBK bytes were decoded without loss.
        assertFalse(text(two, R.id.content).contains("\uFFFD"));

        YSXYActivity none = Robolectric.buildActivity(YSXYActivity.class,
                new Intent(app, YSXYActivity.class).putExtra("type", 3)).setup().get();
        // A type of 3 chooses neither text, so the content is empty.
        assertEquals("", text(none, R.id.content));
    }
}
