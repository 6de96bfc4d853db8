/*
 * Draws one bar of a bar chart: a filled bar centered on a baseline 100 px above the bottom, the
 * date below it and a value label above it. drawData stores the scale maximum, the value and a
 * date label, then requests a redraw. onSizeChanged turns the height and maxData into pixels per
 * unit, and onDraw reads that shared state.
 */
package com.android.eyeshield.liet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.android.eyeshield.R;

import java.text.DecimalFormat;

public class EyeDataView extends View {
    private float maxData = 0;
    private float realData = 0;
    private String hour = "";
    private boolean isTime = false;
    private String date;

    private float itemUnitLen = 0;
    private float w, h, drawW;
    private String hourUnit = "";
    private String openUnit = "";
    private final String minuteUnit;
    private final DecimalFormat format = new DecimalFormat("0.0");
    private int textColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;

    public EyeDataView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(2);
        paint.setTextSize(26);
        hourUnit = context.getResources().getString(R.string.hour);
        openUnit = context.getResources().getString(R.string.open_times);
        minuteUnit = context.getResources().getString(R.string.minute);
        color = context.getResources().getColor(R.color.use_data_color);
    }

    /**
     * Above 3600 seconds it shows hours, with one decimal only when the leftover is at least a
     * tenth of an hour. So 5400 gives 1.5 hours, while 3700 gives 1 hour because 100/3600 is about
     * 0.03. Up to 3600 it shows whole minutes: 3600 gives "60.0", which the final replace turns
     * into 60.
     */
    public String  formatTimeS(long time) {
        StringBuffer sb = new StringBuffer();
        if (time > 3600) {
            float hour = (int) (time / 3600);
            float minutePercentage =  time % 3600 / 3600.0f;
            if(minutePercentage >= 0.1) {
                sb.append(format.format(hour + minutePercentage));
                sb.append(hourUnit);
            } else {
                sb.append((int)hour);
                sb.append(hourUnit);
            }
        } else {
            sb.append((float) ((int)(time / 60)));
            sb.append(minuteUnit);
        }
        return sb.toString().replace(".0","");
    }


    /**
     * When isTime is true, realData is seconds; otherwise it is a count of opens. date needs at
     * least five characters, because the first five are dropped.
     */
    public void drawData(float maxData,float realData, boolean isTime, String date) {
        this.maxData = maxData;
        this.realData = realData;
        this.isTime = isTime;
        if(isTime) {
            hour = formatTimeS((int) realData);
        }
        this.date = date.substring(5);
        invalidate();
    }

    public void setThemeTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = w;
        this.h = h;
        // This uses the maxData held when the size changes, and 200 px of the height are kept for
        // labels. For example, with h = 700 and maxData = 10, each unit is 50 px.
        itemUnitLen = (h-200)/maxData;
        drawW = w / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // textColor is 0, which is fully transparent, until setThemeTextColor is called.
        paint.setColor(textColor);
        if(this.realData != 0.0f) {
            if(isTime) {
                canvas.drawText(hour, w / 2f, h - 100 - itemUnitLen * realData - 50, paint);
            } else {
                canvas.drawText((int)realData + openUnit, w/2f, h - 100 - itemUnitLen * realData - 50, paint);
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawText(date+"", w/2f, h-100 + 50 , paint);
        paint.setColor(textColor);
        canvas.drawLine(0,h-100,w,h-100,paint);
        paint.setColor(color);
        canvas.drawRect(w/2f-(drawW/2f),h - 100 - itemUnitLen * realData,(w/2f+(drawW/2f)),h-100,paint);
    }
}
