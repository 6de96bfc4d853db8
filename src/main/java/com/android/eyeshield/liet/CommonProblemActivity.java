/*
 * Shows a static help screen with a back button that finishes the activity, a title, and every
 * entry of the common_problem string array joined into one text view. The activity adds itself to
 * EyeApplication's activity list on create and removes itself on destroy, so EyeApplication.exit
 * can finish it.
 */
package com.android.eyeshield.liet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.Utils;

public class CommonProblemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EyeApplication.getmInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.common_problem_title));
        // Top padding equal to the status bar height shifts the layout below the status bar area.
        findViewById(R.id.root_layout).setPadding(0, Utils.getStatusBarHeight(this),0,0);

        String[] array = getResources().getStringArray(R.array.common_problem);
        String text = "";
        for (String item:array) {
            // Each item is followed by two newlines, so entries are separated by a blank line and
            // the text also ends with one; an empty array leaves the view empty.
            text = text + item + "\n\n";
        }
        ((TextView) findViewById(R.id.content_text)).setText(text);
    }

    @Override
    protected void onDestroy() {
        EyeApplication.getmInstance().removeActivity(this);
        super.onDestroy();
    }
}
