/*
 * Lays adapter views out in one horizontal row inside the padding and scrolls them by moving an
 * offset. The whole scroll state is mFirstPosition and mFirstLeft. Drags, flings, setSelection and
 * data changes only change those two values and then call fill, which adds, recycles and lays out
 * children to match. Children stay in adapter order starting at mFirstPosition. A GestureDetector
 * turns drags into scrollContent calls, flings into a Scroller that computeScroll reads back, and
 * confirmed taps into performItemClick.
 */
package io.galvafen.telnetia.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表：把 Adapter 的视图从左到右排开，可拖动和快速滑动，点击时回调 OnItemClickListener。
 * 只创建看得见的项，移出的项留作 convertView 再用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** 第一个子视图对应的位置 */
    private int mFirstPosition = 0;
    /** 第一个子视图的左边，不大于 0 */
    private int mFirstLeft = 0;
    /**
     * Tells the next onLayout to rebuild every child from mFirstPosition instead of keeping the
     * current ones.
     */
    private boolean mDataChanged = false;
    /**
     * Scroller x already applied, so each frame moves the content only by the difference.
     */
    private int mLastFlingX;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    /** 按 itemViewType 存放移出的视图 */
    private final SparseArray<List<View>> mRecycledViews = new SparseArray<>();
    private final Rect mTouchFrame = new Rect();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mFirstPosition = 0;
            mFirstLeft = 0;
            mDataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old x minus the new x, so a finger moving left moves the
                // content left.
                scrollContent((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastFlingX = 0;
                // The sign is flipped so the scroller's x grows as the content moves left; the
                // limits are near the int range because the real stop comes from scrollContent
                // reporting no movement.
                mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Hit rects and event coordinates are both in this view's space; child i is
                    // adapter position mFirstPosition + i.
                    child.getHitRect(mTouchFrame);
                    if (mTouchFrame.contains((int) e.getX(), (int) e.getY())) {
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Children and recycled views belong to the old adapter, so none of them is offered to the
        // new one as a convertView.
        removeAllViewsInLayout();
        mRecycledViews.clear();
        mFirstPosition = 0;
        mFirstLeft = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * 把该位置的项滚到最左边
     */
    @Override
    public void setSelection(int position) {
        // After fill, the item is leftmost only if enough items follow it: with five 100px items
        // in a 300px row, selecting 4 shows items 2 to 4 with the last one flush right.
        mFirstPosition = position;
        mFirstLeft = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // A changed frame also rebuilds, because children were measured against the old height.
        if (mDataChanged || changed) {
            mDataChanged = false;
            // With every child gone, fill starts from scratch. If the count drops to 3 while
            // mFirstPosition is 7, the clamp below restarts at 2; a count of 0 gives 0.
            recycleAllChildren();
            // Items may have gone away: start again from the last one that is still there.
            mFirstPosition = Math.max(0, Math.min(mFirstPosition, mAdapter.getCount() - 1));
        }
        fill();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see each event first, then the detector sees every event, so a drag that starts
        // on a clickable item still scrolls the list.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGestureDetector.onTouchEvent(ev) || handled;
    }

    @Override
    public void computeScroll() {
        // When an end is reached and nothing moves, the fling is stopped instead of running on
        // unseen.
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            boolean moved = scrollContent(x - mLastFlingX);
            mLastFlingX = x;
            if (moved) {
                invalidate();
            } else {
                mScroller.forceFinished(true);
            }
        }
    }

    /**
     * 内容左移 dx（负数右移），返回是否移动（到头时不再移动）
     */
    private boolean scrollContent(int dx) {
        if (mAdapter == null || dx == 0) {
            return false;
        }
        int oldFirstPosition = mFirstPosition;
        int oldFirstLeft = mFirstLeft;
        mFirstLeft -= dx;
        fill();
        // Both fields are compared because fill may pull mFirstLeft back or advance
        // mFirstPosition; a drag past either end leaves both as they were and returns false.
        return oldFirstPosition != mFirstPosition || oldFirstLeft != mFirstLeft;
    }

    /**
     * 按 mFirstPosition、mFirstLeft 补齐、移出和摆放子视图，左右两端不留空
     */
    private void fill() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = mAdapter.getCount();
        if (count == 0) {
            recycleAllChildren();
            mFirstPosition = 0;
            mFirstLeft = 0;
            return;
        }
        fillRight(width, count);
        // The last item may not fill the right side: move everything right, but not past the first item.
        if (mFirstPosition + getChildCount() == count) {
            // Example: a 300px row with 100px items, count 5, first item 2 at -60. The right edge
            // is at 240, so the gap is 60 and the row moves to 0, stopping at the end.
            int gap = width - (mFirstLeft + childrenWidth());
            if (gap > 0) {
                mFirstLeft += gap;
            }
        }
        fillLeft();
        // If the start is reached with space still on the left, item 0 is pinned to the left edge
        // and the right side is refilled. With two 100px items in a 300px row, the gap step sets
        // mFirstLeft to 100 and this resets it to 0, so short lists stay left-aligned.
        if (mFirstPosition == 0 && mFirstLeft > 0) {
            mFirstLeft = 0;
            fillRight(width, count);
        }
        // Drop what left the screen.
        while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= 0) {
            // Each dropped child adds its width to mFirstLeft, so the children after it keep their
            // place on screen.
            mFirstLeft += getChildAt(0).getMeasuredWidth();
            recycleChild(0);
            mFirstPosition++;
        }
        int right = mFirstLeft + childrenWidth();
        while (getChildCount() > 0 && right - getChildAt(getChildCount() - 1).getMeasuredWidth() >= width) {
            right -= getChildAt(getChildCount() - 1).getMeasuredWidth();
            recycleChild(getChildCount() - 1);
        }
        layoutChildren();
    }

    private void fillRight(int width, int count) {
        int right = mFirstLeft + childrenWidth();
        int position = mFirstPosition + getChildCount();
        while (right < width && position < count) {
            View child = obtainView(position, -1);
            right += child.getMeasuredWidth();
            position++;
        }
    }

    private void fillLeft() {
        while (mFirstLeft > 0 && mFirstPosition > 0) {
            mFirstPosition--;
            View child = obtainView(mFirstPosition, 0);
            mFirstLeft -= child.getMeasuredWidth();
        }
    }

    private int childrenWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    private void layoutChildren() {
        int left = getPaddingLeft() + mFirstLeft;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /**
     * 取得该位置的视图（尽量复用移出的视图），测量后加到 index 处（-1 为末尾）
     */
    private View obtainView(int position, int index) {
        int type = mAdapter.getItemViewType(position);
        List<View> recycled = mRecycledViews.get(type);
        View convertView = recycled != null && !recycled.isEmpty() ? recycled.remove(recycled.size() - 1) : null;
        View child = mAdapter.getView(position, convertView, this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Added without requesting another layout, since this runs inside onLayout or a scroll
        // step.
        addViewInLayout(child, index, params, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Only a positive width is exact; WRAP_CONTENT and MATCH_PARENT are negative constants, so
        // both let the child choose its own width. The height is always exact.
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(params.height > 0 ? params.height : height, MeasureSpec.EXACTLY);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    private void recycleChild(int index) {
        View child = getChildAt(index);
        // The type comes from the child's position, so mFirstPosition must still match the current
        // children when this is called.
        int type = mAdapter.getItemViewType(mFirstPosition + index);
        List<View> recycled = mRecycledViews.get(type);
        if (recycled == null) {
            recycled = new ArrayList<>();
            mRecycledViews.put(type, recycled);
        }
        recycled.add(child);
        removeViewInLayout(child);
    }

    private void recycleAllChildren() {
        while (getChildCount() > 0) {
            // After a data change a child's old type is unknown, so only single-type views are kept.
            if (mAdapter.getViewTypeCount() > 1 || mFirstPosition + getChildCount() - 1 >= mAdapter.getCount()) {
                // A position past the new count cannot be asked for its type, so such a view is
                // removed without being recycled.
                removeViewInLayout(getChildAt(getChildCount() - 1));
            } else {
                recycleChild(getChildCount() - 1);
            }
        }
    }
}
