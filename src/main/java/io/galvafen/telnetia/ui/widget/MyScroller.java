/*
 * Scroller that ignores the duration it is given and always animates for SCROLL_DURATION. It is
 * installed into a ViewPager by setting the pager's private mScroller field through reflection.
 */
package io.galvafen.telnetia.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.lang.reflect.Field;

/**
 * 放慢 ViewPager 翻页动画的 Scroller
 */
public class MyScroller extends Scroller {
    private Logger logger = LoggerFactory.getLogger(MyScroller.class);

    /**
     * 翻页动画时长（毫秒）
     */
    private static final int SCROLL_DURATION = 800;

    public MyScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration that ViewPager computes from distance and velocity is replaced, so every
        // page change takes the same 800 ms.
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    /**
     * 替换 ViewPager 自带的 Scroller
     */
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            // If the field cannot be found or set, the error is logged and the pager keeps its own
            // scroller.
            logger.e("failed to initViewPagerScroll", e);
        }
    }
}
