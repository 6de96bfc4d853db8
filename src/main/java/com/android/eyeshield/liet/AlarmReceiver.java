/*
 * Turns any broadcast it receives into an alarm notification by passing the context to
 * NotifyUseData.createAlarmNotify.
 */
package com.android.eyeshield.liet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyUseData.createAlarmNotify(context);
    }
}
