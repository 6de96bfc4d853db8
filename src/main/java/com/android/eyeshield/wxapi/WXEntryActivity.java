/*
 * Receives WeChat SDK callbacks. Each launch or new intent is handed to the app's IWXAPI, which
 * calls onReq or onResp on this activity. If the API does not handle the intent, the activity
 * finishes at once. Any request just closes the activity, while a successful SendAuth response
 * passes its code to EyeProtectManager before closing.
 */
package com.android.eyeshield.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.eyeshield.liet.EyeApplication;
import com.android.eyeshield.liet.EyeProtectManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat returns the login result here; a granted login's code goes to the server, which logs
 * the user in and tells the manager's LoginListeners.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EyeApplication.getmInstance().getWXApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        if (!EyeApplication.getmInstance().getWXApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other response type or error code skips the upload, but the activity still finishes
        // below.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Both calls use the application context, which outlives this activity, since the
            // activity finishes right after.
            EyeProtectManager.getManager(getApplicationContext())
                    .getUploadCodeToServer(getApplicationContext(), ((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
