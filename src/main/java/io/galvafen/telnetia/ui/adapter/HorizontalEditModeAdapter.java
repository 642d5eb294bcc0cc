/*
 * Feeds a ViewPager with the template's page views plus one extra item, so the pager holds
 * pageCount + 1 items. The first and last positions both wrap page 0's PageView in a centered
 * RelativeLayout and narrow it to half a page, using negative margins on its template view. The
 * positions in between show pages 1 to pageCount - 1 directly. For example, 3 pages give 4 items:
 * items 0 and 3 use page 0, and items 1 and 2 use pages 1 and 2. PageView instances come from
 * TemplateHelper, so each one is detached from any earlier parent before it is added.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.ui.widget.template.PageView;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class HorizontalEditModeAdapter extends PagerAdapter {

    private Logger logger = LoggerFactory.getLogger(HorizontalEditModeAdapter.class);
    private Context mContext;
    private TemplateHelper mTemplateHelper;

    public HorizontalEditModeAdapter(Context context, TemplateHelper templateHelper) {
        mContext = context;
        mTemplateHelper = templateHelper;
    }

    @Override
    public int getCount() {
        return mTemplateHelper.getPageCount() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the added view itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (position == 0) {
            view = getFirstView();
        } else if (position == getCount() - 1) {
            view = getLastView();
        } else {
            view = getInView(position);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the returned view. For the end positions that is the wrapper, which still
        // holds page 0's PageView until checkParent detaches it on the next instantiation.
        container.removeView((View) object);
    }

    private View getInView(int position) {
        PageView pageView = mTemplateHelper.getPageViewByPosition(position);
        checkParent(pageView);
        return pageView;
    }

    /**
     * thickness is the template's thickness scaled to this page, and width is half of what remains
     * of the page width. For example, page width 1000 and thickness 10 at scale 2 give a thickness
     * of 20, a width of 490 and a left margin of -510, so the template view is shifted 510 pixels
     * left inside a PageView 490 wide.
     */
    private View getFirstView() {
        PageInfo pageInfo = mTemplateHelper.getPageInfoByPosition(0);
        PageView pageView = mTemplateHelper.getPageViewByPosition(0);
        checkParent(pageView);
        RelativeLayout.LayoutParams temParams = (RelativeLayout.LayoutParams) pageView.getTemplateView().getLayoutParams();
        float thickness = mTemplateHelper.getThickness() * pageInfo.getScale();
        int width = (int) ((pageView.getPageWidth() - thickness) / 2);
        int leftMargin = -(int) (width + thickness);
        temParams.setMargins(leftMargin, 0, 0, 0);
        pageView.getTemplateView().setLayoutParams(temParams);
        // The page height is kept; only the width is narrowed.
        pageView.setLayoutParams(new RelativeLayout.LayoutParams(width, pageView.getPageHeight()));
        pageView.requestLayout();
        RelativeLayout view = new RelativeLayout(mContext);
        view.setGravity(Gravity.CENTER);
        view.addView(pageView);
        return view;
    }

    /**
     * Same sizing as getFirstView on the same page 0, but the offset goes into the right margin
     * instead of the left. Because both ends share one PageView, whichever end was instantiated
     * last decides its current margins and parent.
     */
    private View getLastView() {
        PageInfo pageInfo = mTemplateHelper.getPageInfoByPosition(0);
        PageView pageView = mTemplateHelper.getPageViewByPosition(0);
        checkParent(pageView);
        RelativeLayout.LayoutParams temParams = (RelativeLayout.LayoutParams) pageView.getTemplateView().getLayoutParams();
        float thickness = mTemplateHelper.getThickness() * pageInfo.getScale();
        int width = (int) ((pageView.getPageWidth() - thickness) / 2);
        int rightMargin = -(int) (width + thickness);
        temParams.setMargins(0, 0, rightMargin, 0);
        pageView.getTemplateView().setLayoutParams(temParams);
        pageView.setLayoutParams(new RelativeLayout.LayoutParams(width, pageView.getPageHeight()));
        pageView.requestLayout();
        RelativeLayout view = new RelativeLayout(mContext);
        view.setGravity(Gravity.CENTER);
        view.addView(pageView);
        return view;
    }

    /**
     * A View can have only one parent, and addView on a view that already has one throws
     * IllegalStateException. The shared PageViews are therefore removed from their previous
     * container first.
     */
    private void checkParent(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

}
