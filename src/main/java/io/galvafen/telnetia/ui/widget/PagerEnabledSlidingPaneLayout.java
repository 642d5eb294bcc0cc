/*
 * SlidingPaneLayout that leaves horizontal drags to scrollable content while the pane is closed,
 * and can shut the pane without animating.
 */
package io.galvafen.telnetia.ui.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 侧滑菜单：内容里能横向滚动的控件（如ViewPager）还能滚时，横向滑动交给它，不拉出菜单
 */
public class PagerEnabledSlidingPaneLayout extends SlidingPaneLayout {

    private final int mTouchSlop;
    private float mInitialMotionX;

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Start x of the gesture; each move is measured from here, not from the previous
                // move.
                mInitialMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (ev.getX() - mInitialMotionX);
                // Content is checked only once the drag passes the touch slop with the pane
                // closed. canScroll with checkV false tests the children under the point, not this
                // layout itself.
                if (!isOpen() && Math.abs(dx) > mTouchSlop
                        && canScroll(this, false, dx, (int) ev.getX(), (int) ev.getY())) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 不做滑动动画，直接收起菜单，也不回调PanelSlideListener。
     * SlidingPaneLayout在首次布局前收起时不滑动；宽度变化会让它回到这个状态，再重新布局。
     */
    public void closePaneNoAnimation() {
        // An old width of -1 differs from any real width, so the size change is always seen.
        onSizeChanged(getWidth(), getHeight(), -1, getHeight());
        closePane();
        requestLayout();
    }
}
