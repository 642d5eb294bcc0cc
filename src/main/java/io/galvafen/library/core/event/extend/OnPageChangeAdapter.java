/*
 * Subclasses can be given to any ViewPager as its page listener; each callback they leave alone
 * does nothing when the pager calls it.
 */
package io.galvafen.library.core.event.extend;

import android.support.v4.view.ViewPager;

/**
 * ViewPager 页面切换监听的空实现，只需覆盖用到的方法
 */
public abstract class OnPageChangeAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Called over and over while a swipe is under way.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
