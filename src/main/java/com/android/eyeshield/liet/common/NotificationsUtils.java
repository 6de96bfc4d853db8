package com.android.eyeshield.liet.common;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationsUtils {

    /**
     * Whether the user allows this app's notifications; before API 24 this cannot be read.
     */
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below API 24 this always reports enabled.
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }
}
