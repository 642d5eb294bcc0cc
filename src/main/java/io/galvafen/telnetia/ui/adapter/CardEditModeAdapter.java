/*
 * Feeds a ViewPager one page per template page. Each item is a new RelativeLayout that holds the
 * page view supplied by the TemplateHelper, sized to that page's own width and height. The
 * wrapper, not the page view, is what instantiateItem returns and destroyItem removes, so
 * isViewFromObject compares against the wrapper. Gravity sets the placement: horizontal cards are
 * centred both ways, other cards are centred horizontally and pinned to the top.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.ui.widget.template.PageView;

/**
 * 卡片编辑模式：每页显示一个可编辑的页面视图。横版卡片居中；竖版卡片靠上，
 * 下方背景列表出现、翻页区变矮时页面不跟着移动。
 */
public class CardEditModeAdapter extends PagerAdapter {

    private Context mContext;
    private TemplateHelper mTemplateHelper;
    private boolean isHorizontal;

    public CardEditModeAdapter(Context context, TemplateHelper templateHelper, boolean isHorizontal) {
        mContext = context;
        mTemplateHelper = templateHelper;
        this.isHorizontal = isHorizontal;
    }

    @Override
    public int getCount() {
        return mTemplateHelper.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageView pageView = mTemplateHelper.getPageViewByPosition(position);
        // Page views are cached by the helper and may still sit in a page built before.
        if (pageView.getParent() != null) {
            ((ViewGroup) pageView.getParent()).removeView(pageView);
        }
        // Fixed pixel size taken from the page itself, so the wrapper places it by gravity instead
        // of stretching it.
        pageView.setLayoutParams(new RelativeLayout.LayoutParams(pageView.getPageWidth(), pageView.getPageHeight()));
        RelativeLayout view = new RelativeLayout(mContext);
        view.setGravity(isHorizontal ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        view.addView(pageView);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the wrapper leaves the pager; the page view stays inside it until a later
        // instantiateItem detaches it.
        container.removeView((View) object);
    }
}
