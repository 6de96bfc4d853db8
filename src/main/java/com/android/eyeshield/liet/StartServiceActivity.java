/*
 * Forwards the IS_OPEN_OR_CLOSE int extra, or -1 when it is absent, to EyeService in a start
 * command, then finishes at once without showing any UI.
 */
package com.android.eyeshield.liet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent serviceIntent = new Intent(this, EyeService.class);
        if (getIntent() != null) {
            serviceIntent.putExtra(TimeSwitchManager.IS_OPEN_OR_CLOSE, getIntent().getIntExtra(TimeSwitchManager.IS_OPEN_OR_CLOSE, -1));
        }
        startService(serviceIntent);
        finish();
    }
}
