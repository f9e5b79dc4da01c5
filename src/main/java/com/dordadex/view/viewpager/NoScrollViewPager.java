/*
 * Both touch handlers return false, so the pager never takes or consumes a touch, and the
 * one-argument setCurrentItem passes false for smoothScroll to the two-argument overload.
 */
package com.dordadex.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动切换的 ViewPager：页面只由代码切换，且不带滑动动画。
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming nothing means a drag never reaches ViewPager's paging logic, so pages cannot
        // be swiped.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves every touch to the page's own views.
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Callers of the one-argument form get an instant jump, because smooth scrolling is forced
        // off.
        super.setCurrentItem(item, false);
    }
}
