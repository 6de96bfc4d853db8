package com.android.eyeshield.liet.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

    /**
     * Today plus days as "yyyy-MM-dd"; the usage rows are keyed and compared by this string.
     */
    public static String getYMD(int days) {
        Calendar calendar = Calendar.getInstance();
        // Negative days go back and months roll over, e.g. -1 on the first of a month gives the
        // last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
