/*
 * Robolectric tests of the money screen against the EyeProtectServer that setUp starts for each
 * test. open registers a user over HTTP, completes the given tasks so the balance is known, logs
 * in through EyeProtectManager and only then builds the activity. The tests type amounts into the
 * withdraw field and read toasts, the confirm dialog and the record list to check which amounts
 * are refused and how the balances change. Server answers come back on another thread, so checks
 * after a network call go through SignActivityTest's await and idle helpers.
 */
package com.android.eyeshield.liet;

import static com.android.eyeshield.liet.SignActivityTest.await;
import static com.android.eyeshield.liet.SignActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.eyeshield.R;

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

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MyMoneyActivityTest {
    private final EyeApplication app = (EyeApplication) RuntimeEnvironment.getApplication();
    private EyeProtectServer server;
    private EyeProtectManager m;

    @Before
    public void setUp() throws Exception {
        // startServer replaces the manager singleton and initialises the app, so the manager has
        // to be fetched after it and not in a field initialiser.
        server = SignActivityTest.startServer(app);
        m = EyeProtectManager.getManager(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs the WeChat user "c1" in, after it has done the given tasks on the server. */
    private MyMoneyActivity open(int... tasks) throws Exception {
        // The user has to exist on the server before the task calls, which address it as u1, and
        // before the login with the same code c1.
        server("main/register?code=c1");
        for (int t : tasks) {
            server("task/syncTaskResult?userId=u1&taskId=" + t);
        }
        // The login answer arrives asynchronously, so await holds until getLoginState is true;
        // only then is the activity built, so it starts in the logged-in state.
        m.getUploadCodeToServer(app, "c1");
        await(m::getLoginState);
        return Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
    }

    @Test
    public void showsMoneyAndWithdraws() throws Exception {
        // Tasks 10, 13 and 14 together pay 1.4, which both balances must show, and no withdrawal
        // records exist yet.
        MyMoneyActivity a = open(10, 13, 14);
        assertEquals("1.4元", text(a, R.id.current_money));
        assertEquals("1.4元", text(a, R.id.total_money));
        ViewGroup records = a.findViewById(R.id.list_record);
        assertEquals(0, records.getChildCount());

        // more than the balance: told so, and no dialog opens
        withdraw(a, "2");
        // 2 is more than the 1.4 balance, so the refusal toast comes at once, and running the
        // looper must still bring up no dialog.
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        // an amount within the balance; the server refuses an empty payee name
        withdraw(a, "1");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("提现金额：1元", text(d, R.id.get_money_amount));
        confirm(d, "");
        // The failure is only known after the server answers, hence await; the current balance
        // stays at 1.4.
        await(() -> "提现失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1.4元", text(a, R.id.current_money));
        withdraw(a, "1");
        confirm(ShadowDialog.getLatestDialog(), "张三");
        await(() -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        // After withdrawing 1 the current balance is 1.4 − 1 = 0.4, the total is unchanged, and
        // the record list gains one line reading -1元.
        assertEquals("0.4元", text(a, R.id.current_money));
        assertEquals("1.4元", text(a, R.id.total_money));
        assertEquals(1, records.getChildCount());
        assertEquals("-1元", ((TextView) records.getChildAt(0).findViewById(R.id.money)).getText().toString());
    }

    /**
     * Sets the amount as text, so non-numeric input reaches the activity's own parsing, then taps
     * the withdraw button.
     */
    private static void withdraw(MyMoneyActivity a, String amount) {
        ((TextView) a.findViewById(R.id.get_money_number)).setText(amount);
        a.findViewById(R.id.get_money).performClick();
    }

    @Test
    public void refusedAmountsOpenNoDialog() throws Exception {
        // not logged in: withdrawing all is refused
        Robolectric.buildActivity(MyMoneyActivity.class).setup().get().findViewById(R.id.get_all_money).performClick();
        assertEquals("少于1元，无法提现", ShadowToast.getTextOfLatestToast());
        MyMoneyActivity a = open();
        // Both "0" and a non-number must give the failure toast; reset clears the previous toast
        // so each round checks only its own.
        for (String amount : new String[] {"0", "abc"}) {
            ShadowToast.reset();
            withdraw(a, amount);
            assertEquals(amount, "提现失败", ShadowToast.getTextOfLatestToast());
        }
        // Logged in but with no tasks done, the balance is below 1, so withdraw-all is refused as
        // well and no dialog opens.
        a.findViewById(R.id.get_all_money).performClick();
        assertEquals("少于1元，无法提现", ShadowToast.getTextOfLatestToast());
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Fills the name and a fixed account number, taps confirm, and requires the dialog to close at
     * once, before any server answer.
     */
    private static void confirm(Dialog d, String name) {
        ((TextView) d.findViewById(R.id.get_money_name)).setText(name);
        ((TextView) d.findViewById(R.id.get_money_account)).setText("13800000000");
        d.findViewById(R.id.get_money_confirm).performClick();
        assertFalse(d.isShowing());
    }

    private void server(String path) throws Exception {
        // Calls a server path only for its effect: opening the stream sends the GET and closing it
        // discards the body.
        new URL(server.baseUrl() + "/eyeprotect/" + path).openStream().close();
    }

    private static String text(Object parent, int id) {
        // Accepts only an Activity or a Dialog; any other parent fails the cast.
        TextView v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
        return v.getText().toString();
    }
}
