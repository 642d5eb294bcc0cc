/*
 * ViewPager whose swipe handling can be switched off by one flag, which both touch methods check
 * before they hand off to ViewPager.
 */
package io.galvafen.telnetia.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势翻页的 ViewPager；关闭后仍可用 setCurrentItem 翻页
 */
public class HandleScrollViewPager extends ViewPager {

    private boolean canScroll = true;

    public HandleScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is off, the pager never intercepts, so touches go to the child pages, and
        // onTouchEvent returning false drops the drags the pager would have used.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
