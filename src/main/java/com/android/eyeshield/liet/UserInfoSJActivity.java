/*
 * Shows a screen with a back button and a WebView that loads one of two fixed pages, chosen by the
 * integer "type" extra of the launching intent. The root layout is padded so its content starts
 * below the status bar.
 */
package com.android.eyeshield.liet;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.Utils;

public class UserInfoSJActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_sj);
        // The top padding equals the status bar height reported by Utils, with no padding on the
        // other sides.
        findViewById(R.id.root_layout).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.web);
        if(getIntent() != null){
            ((TextView)findViewById(R.id.title)).setText("");

            // A missing extra defaults to 0, which matches neither branch, so the WebView stays
            // empty. For example, type 2 loads the second page.
            int type = getIntent().getIntExtra("type", 0);
            if(type == 1){
                webView.loadUrl("https://www.app-service.example/pay-service/private/list_collect.html");
            }else if(type == 2){
                webView.loadUrl("https://www.app-service.example/pay-service/private/list_share.html");
            }
        }

    }
}
