/*
 * ViewPager that turns pages by itself once startAutoScroll runs: one self-reposting runnable
 * moves to the next page every INTERVAL ms, wrapping after the last, until stopAutoScroll removes
 * it. A touch pauses the timer and release restarts a full interval.
 */
package ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager：startAutoScroll 后每隔一段时间翻到下一页，最后一页之后回到第一页；手指按住时暂停
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * 翻页间隔（毫秒）
     */
    private static final long INTERVAL = 3000;

    private boolean isAutoScroll = false;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // With 3 pages, page 2 goes to (2+1)%3 = 0; with 0 or 1 page nothing moves but the
                // timer keeps running.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing first stops a repeated start from queuing a second runnable, which would double
        // the pace.
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, INTERVAL);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        removeCallbacks(scrollRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches only reschedule while auto scroll is on, so a tap never restarts a stopped
        // pager.
        if (isAutoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(scrollRunnable);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(scrollRunnable);
                postDelayed(scrollRunnable, INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
