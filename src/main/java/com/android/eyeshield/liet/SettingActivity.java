/*
 * Builds the settings screen: it wires each row's click handler, shows or hides the account rows
 * by login state, and keeps them current through a login listener. The listener is registered with
 * the shared EyeProtectManager at the end of onCreate and removed in onDestroy. When a login or
 * logout is reported, the listener posts UI changes through mainHandler. updateUseInfo fills the
 * avatar and nickname, both at startup when already logged in and after a login. onResume acts
 * once on a manager flag to refresh the service's overlay view.
 */
package com.android.eyeshield.liet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.GetImageSync;
import com.android.eyeshield.liet.common.TaskAdModel;
import com.android.eyeshield.liet.common.Utils;
import com.android.eyeshield.liet.data.SignUserInfo;
import com.android.eyeshield.liet.dialog.Permission2Dialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;

public class SettingActivity extends BaseActivity {

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread, whichever thread
     * invokes the listener callbacks or updateUseInfo.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView userImage;
    private TextView userName;
    private LinearLayout moneyLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        userImage = findViewById(R.id.user_image);
        userName = findViewById(R.id.user_name);
        // Top padding equal to the status bar height keeps the content below the status bar.
        findViewById(R.id.root_layout).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.finish();
                // The transition override is applied after finish() so it animates this activity's
                // exit; onBackPressed uses the same pair so both ways out look alike.
                SettingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.setting));

        findViewById(R.id.watch_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from the clipboard service is caught and only printed, so a failed
                // copy cannot crash the click and no toast is shown.
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    String cat = "示例公众号sample-account";
                    ClipData mClipData = ClipData.newPlainText("Label", cat);
                    clipboardManager.setPrimaryClip(mClipData);
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.already_copy), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        moneyLinearLayout = findViewById(R.id.my_money);
        // The stored login state decides the starting visibility of the money row and exit button;
        // avatar and nickname are filled only when logged in, otherwise the layout defaults stay.
        if (EyeProtectManager.getManager(this).getLoginState()) {
            updateUseInfo(EyeProtectManager.getManager(this).getSignUserInfo());
            moneyLinearLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.exit).setVisibility(View.VISIBLE);
        } else {
            moneyLinearLayout.setVisibility(View.GONE);
            findViewById(R.id.exit).setVisibility(View.GONE);
        }

        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler only asks the manager to log out; the rows are hidden later by the
                // listener's onExit.
                EyeProtectManager.getManager(SettingActivity.this).exitUser(SettingActivity.this);
            }
        });
        findViewById(R.id.wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while already logged in does nothing, so no second auth request is sent.
                if (EyeProtectManager.getManager(SettingActivity.this).getLoginState()) {
                    return;
                }
                if (!EyeProtectManager.hasWeiXinApp(SettingActivity.this)) {
                    Toast.makeText(SettingActivity.this, "尚未安装微信，请安装后登录!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The auth request is handed to the application's WeChat API object; this screen
                // sees the result only through the listener's onWXLogin.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                EyeApplication.getmInstance().getWXApi().sendReq(req);
            }
        });
        findViewById(R.id.my_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, MyMoneyActivity.class);
                startActivity(intent);
            }
        });
        // Below API 23 the permission row is hidden, so its click handler below is attached but
        // cannot be reached.
        if (Build.VERSION.SDK_INT < 23) {
            findViewById(R.id.permission_eye).setVisibility(View.GONE);
        }
        findViewById(R.id.permission_eye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Permission2Dialog(SettingActivity.this).showDialog();
            }
        });
        findViewById(R.id.eye_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, CommonProblemActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: when getMarket returns "huawei", an explicit vendor market activity is
                // tried first; if it cannot start, the exception leads to the generic market
                // intent. Any other market value goes straight to the generic intent. Any failure
                // of the generic intent is only printed.
                if (Utils.getMarket(SettingActivity.this).equals("huawei")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        intent.setClassName("com.huawei.appmarket", "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity");
                        startActivity(intent);
                    } catch (Exception exception) {
                        // Huawei market not available, fall back to any market app
                        try {
                            String marketStr = "market://details?id=" +
                                    getPackageName();
                            Uri marketUri = Uri.parse(marketStr);
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW, marketUri);
                            // FLAG_ACTIVITY_NEW_TASK opens the market app in its own task, apart
                            // from this app's back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception exception1) {
                            exception1.printStackTrace();
                        }
                    }
                } else {
                    try {
                        String marketStr = "market://details?id=" +
                                getPackageName();
                        Uri marketUri = Uri.parse(marketStr);
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW, marketUri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        findViewById(R.id.user_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, YSXYActivity.class);
                // The "type" extra, 1 here and 2 below, is the only difference between these two
                // rows; both open YSXYActivity.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.user_yingsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, YSXYActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        // The version label is the R.string.version prefix joined directly to the version name,
        // with no separator added here.
        String versionName = getResources().getString(R.string.version) + Utils.getVerName(this);
        ((TextView) findViewById(R.id.version_text)).setText(versionName);
        // The listener field is assigned when the activity is constructed, so it is non-null here
        // even though it is declared further down.
        EyeProtectManager.getManager(this).setLoginListener(listener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before acting, so the overlay reset happens once per time the
        // manager sets it, not on every resume.
        if (EyeProtectManager.getManager(this).isReadyToSetAccessiblityPermission()) {
            EyeProtectManager.getManager(this).setReadyToSetAccessiblityPermission(false);
            EyeService eyeService = EyeApplication.getmInstance().getEyeService();
            // The reset needs a running service and an overlay that is marked as added; otherwise
            // only the flag is cleared.
            if (eyeService != null && EyeProtectManager.getManager(this).isAddEyeProtectView()) {
                eyeService.resetTopEyeView();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the shared manager from calling back into, and keeping a
        // reference to, a destroyed activity.
        EyeProtectManager.getManager(this).removeLoginListener(listener);
    }

    /**
     * Of these callbacks, only onWXLogin and onExit change this screen; the rest are empty.
     */
    private final EyeProtectManager.LoginListener listener = new EyeProtectManager.LoginListener() {
        @Override
        public void onWXLogin(String userInfoJson) {
            // The user info comes from the manager's stored copy, not from the userInfoJson
            // argument.
            final SignUserInfo userInfo = EyeProtectManager.getManager(SettingActivity.this).getSignUserInfo();
            updateUseInfo(userInfo);
            // The account rows appear 500 ms after the callback, while updateUseInfo posts the
            // name and avatar without a delay.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moneyLinearLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.exit).setVisibility(View.VISIBLE);
                }
            }, 500);
        }


        @Override
        public void onWXLoginError(String errStr) {

        }

        @Override
        public void onGetToken(String accessToken, String openId) {
        }

        @Override
        public void onSyncTask(String msg) {

        }

        @Override
        public void onTaskList(List<TaskAdModel> taskAdArrayList) {

        }

        @Override
        public void onGetMoneyResult(int result) {
        }

        @Override
        public void onExit() {
            // After 500 ms the account rows are hidden and the name and avatar return to their
            // resource defaults, the same state a logged-out launch shows.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moneyLinearLayout.setVisibility(View.GONE);
                    findViewById(R.id.exit).setVisibility(View.GONE);
                    userName.setText(getResources().getString(R.string.user_name));
                    userImage.setImageResource(R.mipmap.user_image);
                }
            }, 500);
        }
    };

    /**
     * A null userInfo leaves the views unchanged; otherwise the update is posted to the main
     * thread so it is safe to call from any thread.
     */
    public void updateUseInfo(final SignUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // GetImageSync is given the head image URL and the avatar view, and the nickname
                // is set at once.
                new GetImageSync(userImage).execute(new String[]{userInfo.getHeadImg()});
                userName.setText(userInfo.getNickname());
            }
        });
    }
}
