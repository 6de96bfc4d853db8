package com.android.eyeshield.liet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping is off until setScrollable(true) is called.
 */
public class NoSlidingViewPager extends ViewPager {
    private boolean slide= false;

    public NoSlidingViewPager(Context context) {
        super(context);
    }

    public NoSlidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //设置是否可以左右滑动
    public void setScrollable(boolean slide){
        this.slide = slide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent leaves touches to the children and ignores
        // drags; with sliding on the pager handles them as usual.
        return slide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return slide && super.onTouchEvent(ev);
    }
}
