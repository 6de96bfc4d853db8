package com.android.eyeshield.liet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After boot, starts EyeService so it restores the filter and the notification.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent start = new Intent(context, EyeService.class);
        // EyeService tells a boot start apart by this extra, so the key must stay spelled exactly
        // as it is.
        start.putExtra("IS_FORM_BOOT_RECEIVER", true);
        context.startService(start);
    }
}
