package com.android.eyeshield.liet.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppDetailUtils {

    /**
     * Opens this app's details page in the system settings, where its permissions are granted.
     */
    public static void getPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a non-activity context start the settings page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Caught so a device without this page does not crash the caller. Nothing opens then.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
