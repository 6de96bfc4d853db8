/*
 * Reacts to the close-time broadcast: when no EyeService is registered with EyeApplication it
 * launches StartServiceActivity carrying TimeSwitchManager.CLOSE under IS_OPEN_OR_CLOSE, and
 * otherwise it only logs.
 */
package com.android.eyeshield.liet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.eyeshield.liet.common.EyeLog;

public class CloseTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (EyeApplication.getmInstance().getEyeService() == null) {
            Intent startMain = new Intent(context, StartServiceActivity.class);
            // A receiver has no activity task of its own, so starting an activity from its context
            // needs FLAG_ACTIVITY_NEW_TASK.
            startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startMain.putExtra(TimeSwitchManager.IS_OPEN_OR_CLOSE, TimeSwitchManager.CLOSE);
            context.startActivity(startMain);
        } else {
            EyeLog.logi("CloseTimeReceiver: time switch open");
        }
    }
}
