/*
 * Pager adapter that shows a list of views, one per page, in the order they were added.
 * instantiateItem attaches the stored view to the container and returns the view itself as the
 * page key. isViewFromObject compares that key by identity, and destroyItem detaches the view
 * again.
 */
package io.galvafen.library.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用 View 分页 Adapter：每页一个 View，按加入顺序排列
 */
public class CommonPageAdapter extends PagerAdapter {
    private final List<View> mViews = new ArrayList<View>();

    /**
     * Adding views does not refresh the pager by itself, so call notifyDataSetChanged afterwards.
     */
    public void addAll(Collection<? extends View> views) {
        mViews.addAll(views);
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
