/*
 * Shows one of two text documents from the assets, picked by the "type" extra: 1 shows
 * user_eye_xy.txt and 2 shows user_eye_ys.txt, each with its matching title. Any other value
 * leaves the title and content as the layout defines them.
 */
package com.android.eyeshield.liet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.Utils;

import java.io.IOException;
import java.io.InputStream;

public class YSXYActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yinsi_xieyi);

        findViewById(R.id.root_layout).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getIntent() != null) {
            int type = getIntent().getIntExtra("type", 0);
            TextView content = findViewById(R.id.content);
            TextView title = findViewById(R.id.title);
            if (type == 1) {
                title.setText(getResources().getString(R.string.user_xieyi));
                content.setText(readContent("user_eye_xy.txt"));
            } else if (type == 2) {
                title.setText(getResources().getString(R.string.user_yingsi));
                content.setText(readContent("user_eye_ys.txt"));
            }
        }



    }

    /**
     * Reads the whole asset in a single read sized by available() and decodes it as GBK, so the
     * files must be stored in that encoding. Any IOException is printed and yields an empty
     * string, so the screen shows no text instead of crashing.
     */
    private String readContent(String fileName) {
        try {
            InputStream in = getAssets().open(fileName);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            return new String(buffer, "GBK");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
