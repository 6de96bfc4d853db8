/*
 * Robolectric tests of the WeChat login return path. fromWeChat builds the Intent the WeChat SDK
 * hands back after an auth request, and WXEntryActivity is created with it. The activity finishes
 * straight away, and a login runs against a local EyeProtectServer started before each test and
 * stopped after it. Each LoginListener callback is recorded by name in calls. An OK response logs
 * user u1 in with one login call. A cancel leaves the user logged out with no calls. With the
 * server down, the result is an error call and no stored user id.
 */
package com.android.eyeshield.liet;

import static com.android.eyeshield.liet.SignActivityTest.await;
import static com.android.eyeshield.liet.SignActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.android.eyeshield.liet.common.TaskAdModel;
import com.android.eyeshield.liet.common.Utils;
import com.android.eyeshield.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import eyeprotect.server.EyeProtectServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final EyeApplication app = (EyeApplication) RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList lets the list be added to from the thread that runs the listener
     * while the test thread polls it in await.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private EyeProtectServer server;
    private EyeProtectManager m;

    @Before
    public void setUp() throws Exception {
        server = SignActivityTest.startServer(app);
        m = EyeProtectManager.getManager(app);
        // Each callback appends one word, so a test can check both which callbacks ran and how
        // many times.
        m.setLoginListener(new EyeProtectManager.LoginListener() {
            public void onWXLogin(String s) { calls.add("login"); }
            public void onWXLoginError(String e) { calls.add("error"); }
            public void onGetToken(String t, String o) { calls.add("token"); }
            public void onSyncTask(String s) { calls.add("sync"); }
            public void onTaskList(List<TaskAdModel> l) { calls.add("tasks"); }
            public void onGetMoneyResult(int t) { calls.add("money"); }
            public void onExit() { calls.add("exit"); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The Intent WeChat sends back to the app's WXEntryActivity after an auth request. */
    private Intent fromWeChat(int errCode, String code) {
        // errCode picks the path (OK logs in, user cancel does nothing), and code is the auth code
        // the login uses.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdk = 638058496;
        return new Intent().setClassName(app, WXEntryActivity.class.getName()).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }

    @Test
    public void authCodeFromWeChatLogsTheUserIn() throws Exception {
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK, "wxcode"))
                .create().get();
        assertTrue(a.isFinishing());
        await(() -> m.getLoginState() && !calls.isEmpty()); // the listeners are told after the state is set
        // The user id is stored in preferences under sign_user_id as well as in the manager's user
        // info; both values come from the test server.
        assertEquals("u1", Utils.get(app, "sign_user_id", ""));
        assertEquals("u1", m.getSignUserInfo().getUserId());
        assertEquals("微信用户1", m.getSignUserInfo().getNickname());
        // Exactly one login call, with no token or error call alongside it.
        assertEquals("[login]", calls.toString());
    }

    @Test
    public void cancelledOrUnreachableLeavesLoggedOut() throws Exception {
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, "wxcode")).create().get();
        assertTrue(a.isFinishing());
        // A cancel gives no event to wait for, so the test sleeps, idles the main looper and then
        // checks that nothing happened.
        Thread.sleep(500);
        idle();
        assertFalse(m.getLoginState());
        assertTrue(calls.isEmpty());

        // With the server stopped, the login request cannot be answered, which must lead to
        // onWXLoginError.
        server.stop();
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK, "wxcode")).create();
        await(() -> calls.contains("error"));
        assertFalse(m.getLoginState());
        // The empty default shows that no user id was stored.
        assertEquals("", Utils.get(app, "sign_user_id", ""));
    }
}
