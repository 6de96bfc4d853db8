/*
 * Lists the three permissions the eye filter depends on: drawing overlays, this app's
 * accessibility service, and notifications. Each is a row that shows whether it is granted and
 * opens the matching settings page. The rows are built and wired in createDialogView, which
 * BasePopup calls during construction. updateState refreshes all three at once and again whenever
 * the dialog's window regains focus, so coming back from a settings page updates them without
 * reopening the dialog. Tapping the accessibility row also marks EyeProtectManager before the
 * settings screen opens.
 */
package com.android.eyeshield.liet.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.EyeProtectManager;
import com.android.eyeshield.liet.EyeService;
import com.android.eyeshield.liet.LiteActivity;
import com.android.eyeshield.liet.common.AppDetailUtils;
import com.android.eyeshield.liet.common.NotificationsUtils;
import com.android.eyeshield.liet.view.PermissionItemView;

/**
 * One row per permission the filter needs; each row shows whether it is granted and opens its
 * settings screen. The rows are read again whenever the window regains focus, e.g. back from
 * settings.
 */
public class Permission2Dialog extends BasePopup {
    /**
     * Assigned in createDialogView while the superclass constructor runs; having no initializer,
     * these fields keep those values afterwards.
     */
    private PermissionItemView overlayItem, accessibilityItem, notifyItem;

    public Permission2Dialog(Context context) {
        // The dialog spans the full screen width; its height comes from the layout.
        super(context, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected View createDialogView(final Context context, LayoutInflater mInflater) {
        View root = mInflater.inflate(R.layout.dialog_permission, null);
        overlayItem = root.findViewById(R.id.permission_overlay);
        accessibilityItem = root.findViewById(R.id.permission_accessibility);
        notifyItem = root.findViewById(R.id.permission_notify);
        overlayItem.setItemInfo(R.mipmap.ff_blue_p, "悬浮窗权限", "显示护眼滤镜需要此权限");
        accessibilityItem.setItemInfo(R.mipmap.ic_launcher, "无障碍服务", "滤镜覆盖状态栏和导航栏");
        notifyItem.setItemInfo(R.mipmap.notify_icon, "通知权限", "在通知栏快速开关护眼");

        overlayItem.setGoSettingListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the overlay permission page for this package; if the device lacks that
                    // screen, the exception is printed and nothing opens.
                    context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        accessibilityItem.setGoSettingListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked in EyeProtectManager before the settings screen starts, so the flag is
                // already set when the user comes back.
                EyeProtectManager.getManager(context).setReadyToSetAccessiblityPermission(true);
                try {
                    context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        notifyItem.setGoSettingListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 26 the app's own notification settings open directly; older versions,
                // or a failed start, fall back to the app details page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()));
                        // Returning skips the fallback once the notification page has opened.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AppDetailUtils.getPermission(context);
            }
        });
        root.findViewById(R.id.permission_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // Settings pages cover the dialog, so regaining window focus is the cue to read the
        // permissions again.
        root.getViewTreeObserver().addOnWindowFocusChangeListener(
                new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        if (hasFocus) {
                            updateState(context);
                        }
                    }
                });
        // The first fill, so the rows are correct before any focus event arrives.
        updateState(context);
        return root;
    }

    private void updateState(Context context) {
        // Below API 23 overlays need no runtime grant, so this row shows as granted.
        overlayItem.setState(true, Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(context));
        accessibilityItem.setState(true, LiteActivity.isAccessibilitySettingsOn(context, EyeService.class));
        notifyItem.setState(true, NotificationsUtils.areNotificationsEnabled(context));
    }

    @Override
    protected void onDismissDialog() {

    }
}
