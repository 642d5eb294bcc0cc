package io.galvafen.library.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 循环分页 Adapter
 * Shows the given views over and over: with two or more views the pager gets a very large page
 * count and page n shows view n % size. The list is used as given, so after the caller changes it
 * notifyDataSetChanged rebuilds every page.
 */
public class LoopPageAdapter extends PagerAdapter {
    private final List<View> mViews;
    // Pages each view is shown for: with two views, the pages on both sides of one share a view.
    private final Map<View, Integer> mPageCounts = new HashMap<>();

    public LoopPageAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size() > 1 ? Integer.MAX_VALUE : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position % mViews.size());
        // A view can come back for another page before its old page was destroyed.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        Integer count = mPageCounts.get(view);
        mPageCounts.put(view, count == null ? 1 : count + 1);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        int count = mPageCounts.remove(view) - 1;
        if (count > 0) {
            mPageCounts.put(view, count);
        } else {
            container.removeView(view);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // The views may have been replaced, so every page is built again on a data change.
        return POSITION_NONE;
    }
}
