/*
 * Draws a pill-shaped two-state toggle entirely in onDraw from the curStatus field. A click flips
 * that field, redraws and then reports the new state. onMeasure asks for 48 by 28 dp unless the
 * parent's measure spec dictates otherwise.
 */
package com.android.eyeshield.liet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A two-state switch drawn as a track and a round knob: green with the knob on the right when
 * open, grey with the knob on the left when closed. Only a user's tap fires the listener.
 */
public class SwitchButton extends View {

    public enum State {OPEN, CLOSE}

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private State curStatus = State.CLOSE;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the view clickable so taps reach performClick, where the toggle happens. A plain
        // View without this ignores taps.
        setClickable(true);
    }

    public void setCurStatus(State state) {
        curStatus = state;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so the listener sees the new value: isChecked
        // is true exactly when the switch has just become OPEN.
        curStatus = curStatus == State.OPEN ? State.CLOSE : State.OPEN;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, curStatus == State.OPEN);
        }
        // super.performClick still runs any OnClickListener and sends the accessibility click
        // event.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize takes the exact size under EXACTLY and caps the wish at the parent's limit
        // under AT_MOST. For example, density 2.0 asks for 96 by 56 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius and the knob's centre line are half the height, so the track ends are
        // semicircles. The knob radius is r - h / 10; for example, h = 56 gives r = 28 and a 22.4
        // px knob with a 5.6 px margin.
        float w = getWidth(), h = getHeight(), r = h / 2;
        boolean open = curStatus == State.OPEN;
        paint.setColor(open ? Color.parseColor("#4CAF50") : Color.parseColor("#C8C8C8"));
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        // With w = 96 and r = 28, the knob centre sits at x = 68 when open and x = 28 when closed.
        canvas.drawCircle(open ? w - r : r, r, r - h / 10, paint);
    }
}
