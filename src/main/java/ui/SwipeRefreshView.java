/*
 * SwipeRefreshLayout that adds load-more to its first list child: dispatchTouchEvent watches each
 * gesture, and an upward drag past the touch slop while the list sits at its very end calls
 * onLoadMore. isLoading then blocks further triggers and, for a ListView, a footer shows until
 * onRefreshComplete clears both the refresh spinner and the loading state. The listener has to be
 * set through the OnRefreshListener overload here for load-more to fire.
 */
package ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表容器。内容为一个列表（AbsListView）：列表已到底部时继续上拉，
 * 调用 OnRefreshListener.onLoadMore，加载期间列表底部显示“正在加载...”，直到 onRefreshComplete。
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    private OnRefreshListener mOnRefreshListener;
    private boolean isLoadMoreEnabled = true;
    /**
     * Set by setLoading(true) and cleared only through onRefreshComplete, so each load-more fires
     * once until the caller reports completion.
     */
    private boolean isLoading = false;
    private final int mTouchSlop;
    private float mDownY;
    private AbsListView mListView;
    private TextView mFooterView;

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system's minimum drag distance in pixels, used as the threshold for an upward pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
        void onLoadMore();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
        // The same listener goes to the superclass so pull-down refresh still calls onRefresh.
        super.setOnRefreshListener(listener);
    }

    /**
     * 是否启用上拉加载更多，默认启用
     */
    public void enableLoadMore(boolean enable) {
        isLoadMoreEnabled = enable;
    }

    /**
     * 刷新或加载更多结束
     */
    public void onRefreshComplete() {
        setRefreshing(false);
        setLoading(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Down Y minus current Y is positive when the finger moves up: with a slop of 8,
                // going from 500 to 490 gives 10 and triggers; the event still goes on to super.
                if (mDownY - ev.getY() > mTouchSlop && canLoadMore()) {
                    setLoading(true);
                    mOnRefreshListener.onLoadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoadMore() {
        AbsListView listView = getListView();
        // Every clause must hold: load-more enabled, nothing loading or refreshing, a listener
        // set, and a non-empty list whose last item is visible and which cannot scroll further
        // down.
        return isLoadMoreEnabled && !isLoading && !isRefreshing() && mOnRefreshListener != null
                && listView != null && listView.getCount() > 0
                && listView.getLastVisiblePosition() == listView.getCount() - 1
                && !listView.canScrollVertically(1);
    }

    private void setLoading(boolean loading) {
        isLoading = loading;
        AbsListView listView = getListView();
        // Only ListView takes footers; other lists still get isLoading set but show no footer.
        if (!(listView instanceof ListView)) {
            return;
        }
        ListView list = (ListView) listView;
        if (loading) {
            if (mFooterView == null) {
                mFooterView = new TextView(getContext());
                mFooterView.setGravity(Gravity.CENTER);
                // 12dp in pixels, e.g. 24 px at density 2.
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                mFooterView.setPadding(0, padding, 0, padding);
                mFooterView.setText("正在加载...");
                // Added as not selectable, so tapping the footer selects no item.
                list.addFooterView(mFooterView, null, false);
            }
        } else if (mFooterView != null) {
            list.removeFooterView(mFooterView);
            mFooterView = null;
        }
    }

    private AbsListView getListView() {
        // Cached after the first hit; the first AbsListView child is used, and null is returned
        // while there is none.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof AbsListView) {
                    mListView = (AbsListView) child;
                    break;
                }
            }
        }
        return mListView;
    }
}
