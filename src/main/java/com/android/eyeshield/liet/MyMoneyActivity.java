/*
 * Shows the signed-in user's total earnings, current balance and withdrawal history, all read from
 * the SignUserInfo held by EyeProtectManager, and lets the user ask for a withdrawal. onCreate
 * registers a LoginListener and onDestroy removes it. Its callbacks post to the main handler,
 * either to redraw through updateData after a WeChat login or to toast the outcome of a
 * withdrawal. Both withdraw buttons check the amount and then open GetMoneyDialog.
 * dispatchTouchEvent hides the soft keyboard when a press lands outside the focused text field.
 */
package com.android.eyeshield.liet;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.TaskAdModel;
import com.android.eyeshield.liet.common.UmengLog;
import com.android.eyeshield.liet.common.Utils;
import com.android.eyeshield.liet.data.GetCashRecord;
import com.android.eyeshield.liet.data.SignUserInfo;
import com.android.eyeshield.liet.dialog.GetMoneyDialog;

import java.util.List;

public class MyMoneyActivity extends BaseActivity {

    /**
     * Bound to the main looper so listener callbacks can touch views and show toasts on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EditText editText;
    /**
     * Set in onCreate before the first updateData; while it is null, updateData fills the two
     * amounts but skips the record list.
     */
    private LinearLayout listRecord;

    /**
     * Redraws from the current SignUserInfo and, when there is none, leaves the screen as it is.
     * The record list is cleared before rebuilding, so calling this again after each login does
     * not duplicate rows. A null record list leaves the list empty.
     */
    private void updateData() {
        SignUserInfo signUserInfo = EyeProtectManager
                        .getManager(MyMoneyActivity.this).getSignUserInfo();
        if (signUserInfo == null) {
            return;
        }

        ((TextView) findViewById(R.id.total_money))
                        .setText(signUserInfo.getTotal_mount() + "元");
        ((TextView) findViewById(R.id.current_money))
                        .setText(signUserInfo.getBalance() + "元");

        if (listRecord == null) {
            return;
        }

        listRecord.removeAllViews();
        if (signUserInfo.getCashRecords() == null) {
            return;
        }

        // One inflated money_item row per record, in list order, showing its time and its text
        // with the yuan suffix.
        for (GetCashRecord record : signUserInfo.getCashRecords()) {
            View v = LayoutInflater.from(MyMoneyActivity.this)
                            .inflate(R.layout.money_item, null);
            TextView date = v.findViewById(R.id.date);
            TextView money = v.findViewById(R.id.money);

            date.setText(record.getTime());
            money.setText(record.getText() + "元");

            listRecord.addView(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_money);
        findViewById(R.id.root).setPadding(0, Utils.getStatusBarHeight(this),
                        0, 0);

        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.my_money));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editText = findViewById(R.id.get_money_number);
        listRecord = findViewById(R.id.list_record);

        // Paired with removeLoginListener in onDestroy so the manager stops calling back into a
        // finished activity.
        EyeProtectManager.getManager(this).setLoginListener(listener);
        updateData();

        findViewById(R.id.get_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUserInfo signUserInfo = EyeProtectManager.getManager(MyMoneyActivity.this)
                                .getSignUserInfo();

                // Integer.valueOf throws on empty, decimal or non-numeric text such as "5.5", and
                // the catch below turns that into the failure toast.
                String value = editText.getText().toString();
                try {
                    int number = Integer.valueOf(value);
                    if (number == 0) {
                        // 提现失败
                        Toast.makeText(getApplicationContext(), "提现失败",
                                        Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Going over the balance shows a toast and opens no dialog.
                    if (number > signUserInfo.getBalance()) {
                        // 余额不足
                        Toast.makeText(getApplicationContext(), "余额不足",
                                        Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The typed text, not the parsed number, goes to the dialog, so "05" is passed
                    // on as "05".
                    showGetMoneyDialog(value);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "提现失败",
                                    Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.get_all_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUserInfo signUserInfo = EyeProtectManager.getManager(MyMoneyActivity.this)
                                .getSignUserInfo();

                // Balance is compared as a float. Anything under 1 yuan, or no sign-in info, is
                // refused before the dialog.
                if (signUserInfo == null || signUserInfo.getBalance() < 1.0f) {
                    Toast.makeText(getApplicationContext(), "少于1元，无法提现",
                                    Toast.LENGTH_SHORT).show();
                    return;
                }

                // Withdraw-all passes the whole balance as text built by string concatenation.
                showGetMoneyDialog("" + signUserInfo.getBalance());
            }
        });
    }

    /**
     * A new GetMoneyDialog is built on every tap, given the amount as text and shown centred.
     */
    public void showGetMoneyDialog(String value) {
        GetMoneyDialog dialog = new GetMoneyDialog(MyMoneyActivity.this);
        dialog.setGetMoney(value);
        dialog.showDialogAtCenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EyeProtectManager.getManager(this).removeLoginListener(listener);
    }

    private final EyeProtectManager.LoginListener listener = new EyeProtectManager.LoginListener() {
        @Override
        public void onTaskList(List<TaskAdModel> taskAdModel) {}

        @Override
        public void onExit() {}

        @Override
        public void onGetToken(String token, String openId) {}

        // Runs the redraw on the main thread, since updateData touches views.
        @Override
        public void onWXLogin(String userInfo) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateData();
                }
            });
        }

        @Override
        public void onWXLoginError(String error) {}

        @Override
        public void onSyncTask(String msg) {}

        // Result 0 means success: it logs the GET_MONEY_SUCCESS event and toasts success. Any
        // other value toasts failure. The amounts on screen are not redrawn here.
        @Override
        public void onGetMoneyResult(final int result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (result == 0) {
                        UmengLog.logEvent(
                                        MyMoneyActivity.this, UmengLog.ID.GET_MONEY_SUCCESS);
                        Toast.makeText(getApplicationContext(), "提现成功",
                                        Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "提现失败",
                                        Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };


    /**
     * Only ACTION_DOWN is checked, and the event is always passed on to super, so the tap still
     * reaches its target after the keyboard is hidden.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 触摸点不在当前输入框内时返回true
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        boolean flag = false;
        // Only a focused EditText can cause hiding; a null or any other view gives false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons, so a touch exactly on an edge counts as outside. Example: a
            // field at left 40, top 200, 300 wide and 50 tall accepts 40 < x < 340 and 200 < y <
            // 250; a press at (100, 300) is below it and returns true.
            if (event.getX() > left && event.getX() < right
                            && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                flag = false;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    // 获取InputMethodManager，隐藏软键盘
    private void hideKeyboard(IBinder token) {
        // With no window token there is nothing to hide. HIDE_NOT_ALWAYS hides the keyboard unless
        // it was shown with SHOW_FORCED.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
