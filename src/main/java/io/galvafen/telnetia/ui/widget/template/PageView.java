/*
 * Builds one template page as a view, sized from a PageInfo scale and backed by a TemplateView
 * that draws the page. Both constructors run the same steps in a fixed order: initPage works out
 * the scaled pixel size, initView inflates the layout and applies that size, and initData hands
 * the calendar date and page info to the TemplateView. When the work info carries
 * "hitachi_start_date", each page gets a first-of-month date string, counted from that start month
 * by the page's position after cover and fly pages. A second constructor makes a rescaled copy of
 * an existing page.
 */
package io.galvafen.telnetia.ui.widget.template;

import android.view.View;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Cover;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.PageType;
import io.galvafen.telnetia.template.Templatable;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.library.util.CloneUtil;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class PageView extends RelativeLayout implements Templatable {

    /**
     * Shared by reference with every PageView built from the same context; the copy constructor
     * reuses the source's instance.
     */
    private PageContext mPageContext;
    private PageInfo mPageInfo;

    private RelativeLayout content_view;
    private TemplateView template_view;
    private View view_click;
    /**
     * Stays null when the work info has no "hitachi_start_date"; it is then handed to the
     * TemplateView as null.
     */
    private String calendarDate;

    private Logger logger = LoggerFactory.getLogger(PageView.class);

    /**
     * Scaled page size in pixels, truncated toward zero; it stays 0 when mPageInfo is null.
     */
    private int mWidth;
    private int mHeight;

    public PageView(PageContext pageContext, PageInfo pageInfo) {
        super(pageContext.getContext());
        this.mPageContext = pageContext;
        this.mPageInfo = pageInfo;
        // The date is computed before initPage because initData later passes it on; getVisDate
        // reads mPageInfo, which the previous line must already have set.
        if(mPageContext.getWork().getWorkInfo().get("hitachi_start_date")!=null){
            calendarDate = getVisDate();
        }
        // initPage has to run before initView, because initView sizes the child views from mWidth
        // and mHeight.
        initPage();
        initView();
        initData();
    }

    /**
     * The copy shares the source's context and date, but its scale is the source's scale times the
     * given factor; for example, 0.5 on a page at scale 2 gives 1.
     */
    public PageView(PageView pageView,float scale) {
        super(pageView.getContext());
        this.mPageContext = pageView.mPageContext;
        this.mPageInfo = pageView.mPageInfo;
        this.calendarDate = pageView.calendarDate;
        if(pageView.mPageInfo != null){
            // setScale is applied to the object returned by CloneUtil.clone, not to the source's
            // PageInfo, while work and elements are set back to the source's own objects.
            mPageInfo = CloneUtil.clone(pageView.mPageInfo);
            mPageInfo.setWork(pageView.mPageInfo.getWork());
            mPageInfo.setElements(pageView.mPageInfo.getElements());
            mPageInfo.setScale(pageView.mPageInfo.getScale() * scale);
        }
        initPage();
        initView();
        initData();
    }

    public RelativeLayout getContentView() {
        return content_view;
    }

    public TemplateView getTemplateView() {
        return template_view;
    }

    /**
     * Turns the content view into the full page area and places the template inside it at the
     * scaled offset; for example, full width 1000, offset X 40 and scale 0.5 give a content width
     * of 500 and a left margin of 20.
     */
    public void setContentHeight() {
        RelativeLayout.LayoutParams contentLP = (RelativeLayout.LayoutParams) this.getContentView().getLayoutParams();
        RelativeLayout.LayoutParams templateLP = (RelativeLayout.LayoutParams) this.getTemplateView().getLayoutParams();
        // content view size
        contentLP.width = (int) (mPageInfo.getFullWidth() * mPageInfo.getScale());
        contentLP.height = (int) (mPageInfo.getFullHeight() * mPageInfo.getScale());
        // templateLP
        templateLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        templateLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        templateLP.topMargin = (int) (mPageInfo.getOffsetY() * mPageInfo.getScale());
        templateLP.leftMargin = (int) (mPageInfo.getOffsetX() * mPageInfo.getScale());
        // Requesting layout on the content view is what makes the changed params of both views
        // take effect.
        this.getContentView().requestLayout();
    }

    public int getPageWidth(){
        return mWidth;
    }
    public int getPageHeight(){
        return mHeight;
    }

    private void initPage(){
        if(mPageInfo != null){
            mWidth = (int) (mPageInfo.getWidth()*mPageInfo.getScale());
            mHeight = (int) (mPageInfo.getHeight()*mPageInfo.getScale());
        }
    }

    /**
     * Inflates widget_page_single with this view as the parent, so the lookups below find the
     * children inside this page.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.widget_page_single, this);
        view_click = this.findViewById(R.id.view_click);
        content_view = (RelativeLayout) this.findViewById(R.id.content_view);
        template_view = (TemplateView) this.findViewById(R.id.template_view);
        // The content and template views both start at the scaled page size; setContentHeight can
        // later enlarge the content view to the full size.
        content_view.getLayoutParams().width = mWidth;
        content_view.getLayoutParams().height = mHeight;
        template_view.getLayoutParams().width = mWidth;
        template_view.getLayoutParams().height = mHeight;
        logger.d("layout width:"+mWidth+" height:"+mHeight);
    }

    /**
     * setPageView hands the TemplateView a reference back to this page.
     */
    private void initData() {
        template_view.setDateStr(calendarDate);
        template_view.setPageInfo(mPageContext, mPageInfo);
        template_view.setPageView(this);
    }

    @Override
    public PageInfo getPageInfo(){
        return mPageInfo;
    }

    @Override
    public void setPageClickable(boolean clickable){
        if(clickable)view_click.setVisibility(GONE);
        else view_click.setVisibility(VISIBLE);
    }

    @Override
    public void setPageBackground(String url){
        this.template_view.setPageBackground(url);
    }

    public void setCoverFrame(Cover cover){
        this.template_view.setCoverFrame(cover);
    }

    public String getCalendarDate(){
        return calendarDate;
    }

    /**
     * Reads year and month from the "-"-separated start date and ignores any day part, then moves
     * forward one month per page counted after the cover and fly pages; cover and fly pages
     * themselves keep the start month.
     */
    public String getVisDate(){
        String[] temp = mPageContext.getWork().getWorkInfo().get("hitachi_start_date").split("\\-");
        int year = NumberUtils.toInt(temp[0]);
        int month = NumberUtils.toInt(temp[1]);
        // A page whose number equals the cover-plus-fly count gets offset 0, so it shows the start
        // month.
        int no = mPageInfo.getPageNo() - getCoverAndFlyCount();
        if(mPageInfo.getType() == PageType.COVER || mPageInfo.getType() == PageType.FLY){
            no = 0;
        }
        month +=  no;
        // A multiple of 12 maps to December of the year before the carry; for example, 24 becomes
        // month 12 and the year goes up by 1.
        if((month % 12) == 0){
            year += (month / 12) - 1;
            month = 12;
        }else if(month%12 != 0 && (month/12)>0) {
            year += (month / 12);
            month = month % 12;
        }
        logger.d("getVisDate2: "+year+"-"+month+" no:"+mPageInfo.getPageNo());
        // The month is not zero-padded, so January comes out as "Y-1-01".
        return year+"-"+month+"-"+"01";
    }

    /**
     * Offset used by getVisDate: the fly and cover page numbers from the app-wide TemplateHelper,
     * added together.
     */
    private int getCoverAndFlyCount(){
        TemplateHelper helper = AppContext.me().getTemplateHelper();
        return helper.getFlyPageNo()+helper.getCoverPageNo();
    }
}
