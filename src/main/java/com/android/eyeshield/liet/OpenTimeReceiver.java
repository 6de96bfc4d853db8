package com.android.eyeshield.liet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.eyeshield.liet.common.EyeLog;

public class OpenTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// When the eye service is not running, the activity is started with code 11 to start it.
		// The activity is started from a receiver context, so it needs the NEW_TASK flag.
		if (EyeApplication.getmInstance().getEyeService() == null) {
	        Intent startMain = new Intent(context, StartServiceActivity.class);
	        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startMain.putExtra(TimeSwitchManager.IS_OPEN_OR_CLOSE, TimeSwitchManager.OPEN);
	        context.startActivity(startMain);
		} else {
			EyeLog.logi("OpenTimeReceiver: time switch open");
		}
	}

}
