/*
 * Formats a duration in seconds as a localized hour or minute string. It picks the unit by size
 * and trims any trailing ".0".
 */
package com.android.eyeshield.liet.common;

import android.content.Context;

import com.android.eyeshield.R;

import java.text.DecimalFormat;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 时长s字符串格式化
     * @return 如5小时，则返回 5加小时单位; 2.5小时则返回 2.5加小时单位; 0.5小时则返回30加分钟单位
     */
    public static String formatTimeS(Context context, long seconds){
        DecimalFormat df = new DecimalFormat("0.0");
        StringBuffer resultBuffer = new StringBuffer();
        // The test is strictly greater than, so exactly 3600 s takes the minute branch and shows
        // 60 minutes.
        if(seconds > 3600){// 如果大于1小时
            float hour = (int)(seconds / 3600);
            float minutePercentage = (seconds % 3600) / 3600.0f;
            // Fractions under 0.1 h (a remainder below 360 s) are dropped. For example, 3700 s
            // gives "1", while 9000 s gives 2.5 and shows "2.5".
            if(minutePercentage >= 0.1){
                resultBuffer.append(df.format(hour + minutePercentage));
                resultBuffer.append(context.getResources().getString(R.string.hour));
            } else {
                resultBuffer.append((int)hour);
                resultBuffer.append(context.getResources().getString(R.string.hour));
            }
        } else {
            float minute = (int)(seconds / 60);
            resultBuffer.append(minute);
            resultBuffer.append(context.getResources().getString(R.string.minute));
        }

        String result = resultBuffer.toString();
        // This strips the ".0" left by appending a float, e.g. 1800 s becomes "30.0" and then
        // "30", and it also turns a rounded "3.0" into "3".
        result = result.replace(".0", "");
        return result;
    }
}
