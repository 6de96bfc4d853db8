/*
 * Shows a static help page: it sets the title and back button, pads the layout below the status
 * bar, and joins every string of the common_problem array into one text, each entry followed by a
 * blank line. For example, entries A and B give "A\n\nB\n\n".
 */
package com.android.eyeshield.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.eyeshield.EyeApplication;
import com.android.eyeshield.R;
import com.android.eyeshield.util.ScreenUtils;

public class CommonProblemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EyeApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.common_problem_title));
        findViewById(R.id.root_layout).setPadding(0,ScreenUtils.getStatusBarHeight(this),0,0);
        String problems = "";
        String[] problem = getResources().getStringArray(R.array.common_problem);
        for(String item:problem){
            problems += item+"\n\n";
        }
        ((TextView)findViewById(R.id.content_text)).setText(problems);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the application's activity tracking, mirroring addActivity in onCreate.
        EyeApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
