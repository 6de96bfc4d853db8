/*
 * Builds a seven-day usage report. It pairs each of the last seven dates from
 * DateUtils.getYMD(0..-6) with its stored EyeTimeModel, or a zero record when none exists. It then
 * fills two rows of EyeDataView bars, one for use time and one for open counts, each scaled to the
 * week's maximum. It sets today's labels from entry 0 and adds a summary text from NotifyUseData.
 * Everything is rebuilt on every onResume, so the bars reflect data recorded while the screen was
 * away.
 */
package com.android.eyeshield.liet;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.CheckPermission;
import com.android.eyeshield.liet.common.DateUtils;
import com.android.eyeshield.liet.common.StringUtils;
import com.android.eyeshield.liet.common.Utils;
import com.android.eyeshield.liet.view.EyeDataView;

import java.util.ArrayList;
import java.util.List;

public class UseTimeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_use_time);

        // Top padding equal to the status bar height keeps the content below it.
        findViewById(R.id.root_layout).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getText(R.string.week_use_report));

        findViewById(R.id.share_use_time_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button only checks write permission and requests it with code 1001
                // when it is missing.
                if (!CheckPermission.checkWritePermission(UseTimeActivity.this)) {
                    CheckPermission.requestWritePermission(UseTimeActivity.this, 1001);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        initEyeData();

    }

    private void initEyeData() {
        TextView reportTv = findViewById(R.id.use_report_text);
        LinearLayout eyeTimeLayout = findViewById(R.id.eye_time_layout);
        LinearLayout eyeOpenTimeLayout = findViewById(R.id.eye_open_time_layout);
        TextView todayUseTime = findViewById(R.id.date_use_time_text);
        TextView todayOpenTime = findViewById(R.id.date_open_time_text);

        // Clearing both rows first keeps repeated onResume calls from stacking duplicate bars.
        eyeTimeLayout.removeAllViews();
        eyeOpenTimeLayout.removeAllViews();
        List<EyeTimeModel> list_db = EyeApplication.getmInstance().getDbService().findAll();
        List<EyeTimeModel> list = new ArrayList<>(7);
        int useTimeMax = 0;
        int openTimesMax = 0;
        // Entry i holds the date from DateUtils.getYMD(-i); entry 0 feeds the "today" labels.
        for (int i = 0 ; i < 7;i ++) {
            String date = DateUtils.getYMD(-i);
            EyeTimeModel eyeTimeModel = null;
            // The scan does not stop at a match, so if two records share a date the last one in
            // list_db wins.
            for (EyeTimeModel tm : list_db) {
                if (date.equals( tm.getDate())) {
                    eyeTimeModel = tm;
                }
            }
            // A day without a record gets a zero-valued model that is only drawn and never saved.
            if (eyeTimeModel == null) {
                eyeTimeModel = new EyeTimeModel();
                eyeTimeModel.setDate(date);
                eyeTimeModel.setTime(0);
                eyeTimeModel.setOpenTimes(0);
            }
            // Both maxima start at 0, so a week with no usage passes 0 as the scale maximum to
            // drawData.
            if (eyeTimeModel.getTime() > useTimeMax) {
                useTimeMax = eyeTimeModel.getTime();
            }
            if (eyeTimeModel.getOpenTimes() > openTimesMax) {
                openTimesMax = eyeTimeModel.getOpenTimes();
            }
            list.add(eyeTimeModel);

        }

        // Available width is the screen width minus five padding_10 gaps, and each bar gets a
        // seventh of it: with 1080 and a 30 px padding, (1080 - 150) / 7 = 132.
        int width = Utils.getWidth(this) - (int)getResources().getDimension(R.dimen.padding_10) * 5;
        int textColor = getResources().getColor(R.color.theme_dark_sub_text_color);
        // Only i == 0 acts in this loop, so it just sets today's use time from entry 0.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (i == 0) {
                todayUseTime.setText(getResources().getString(R.string.today_use_time) + StringUtils.formatTimeS(this, Math.abs(list.get(i).getTime())));
            }
        }
        // Bars are added from entry 6 down to entry 0, so today's entry becomes the last child of
        // the row.
        for (int i = list.size() - 1; i >= 0; i--) {
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width / 7, 500);
            EyeDataView item = new EyeDataView(this);
            item.setThemeTextColor(textColor);
            item.setLayoutParams(itemLp);
            eyeTimeLayout.addView(item);
            // true selects the use-time form, and the open-count row below passes false.
            item.drawData(useTimeMax, list.get(i).getTime(), true, list.get(i).getDate());
        }

        for (int i = list.size() - 1; i >= 0; i--) {
            if (i == 0) {
                todayOpenTime.setText("\u4eca\u5929" + getResources().getString(R.string.today_open_time) + list.get(i).getOpenTimes() + getResources().getString(R.string.open_times));
            }
        }
        for (int i = list.size() - 1; i >= 0; i--) {

            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width / 7, 500);
            EyeDataView item = new EyeDataView(this);
            item.setThemeTextColor(textColor);
            item.setLayoutParams(itemLp);
            eyeOpenTimeLayout.addView(item);
            item.drawData(openTimesMax, list.get(i).getOpenTimes(), false, list.get(i).getDate());
        }
        // getNotifyLists returns an Object array whose first two slots are cast to EyeTimeModel
        // lists, in the order used by getNotifyText.
        Object[] notifyLists = NotifyUseData.getNotifyLists(list_db);
        List<EyeTimeModel> eyeTimeModels = (List<EyeTimeModel>) notifyLists[0];
        List<EyeTimeModel> lastEyeTimeModels = (List<EyeTimeModel>) notifyLists[1];
        String text = NotifyUseData.getNotifyText(UseTimeActivity.this, eyeTimeModels, lastEyeTimeModels);
        if (text != null) {
            // The average divides the total by 7 in integer math, whatever the number of records:
            // a total of 3500 gives 500, and 3503 also gives 500.
            int aveTime = NotifyUseData.getAllTimeData(eyeTimeModels) / 7;
            reportTv.setText(text + getResources().getString(R.string.week_use_report_arg) + StringUtils.formatTimeS(UseTimeActivity.this, Math.abs(aveTime)));
            reportTv.setVisibility(View.VISIBLE);
        } else {
            reportTv.setVisibility(View.GONE);
        }

    }
}
