/*
 * Wraps a rectangular calendar widget inside a layout that TemplateLayout positions from the
 * Calendar entity. The constructor only lays out the container. The calendar child is created and
 * added when initData runs, with its day count chosen from the entity's type.
 */
package io.galvafen.telnetia.ui.widget.element;

import android.view.View;
import android.widget.LinearLayout;

import io.galvafen.telnetia.entity.element.Calendar;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.ui.widget.canlendar.RectangularCalView;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class ECalendarView extends LinearLayout implements InitResources {
    private Logger logger = LoggerFactory.getLogger(ECalendarView.class);

    private PageContext mPageContext;
    private PageInfo mPageInfo;
    private Calendar mCalendar;

    public ECalendarView(PageContext pageContext, PageInfo pageInfo, Calendar calendar) {
        super(pageContext.getContext());
        mPageContext = pageContext;
        mPageInfo = pageInfo;
        mCalendar = calendar;
        initView();
        initListener();
    }

    @Override
    public void initView() {
        TemplateLayout.setLayoutParams(mPageInfo, mCalendar, this);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        initCalendar();
    }

    private void initCalendar() {
        View view;
        //default date is next 7 days
        if (mCalendar.getType() == 0) {
            view = new RectangularCalView(mPageContext, mPageInfo, mCalendar, 7);
        }
        //default date is next 21 days
        else if (mCalendar.getType() == 1) {
            view = new RectangularCalView(mPageContext, mPageInfo, mCalendar, 21);
        }
        //default mDate all month data
        else if (mCalendar.getType() == 2) {
            view = new RectangularCalView(mPageContext, mPageInfo, mCalendar, 0);
        }
        //default mDate is 2 week
        else if (mCalendar.getType() == 3) {
            view = new RectangularCalView(mPageContext, mPageInfo, mCalendar, 14);
        }
        else {
            // Any other type only logs a warning and leaves the container empty, so a bad template
            // value gives a blank calendar area rather than an exception.
            logger.w("unknown calendar format:" + mCalendar.getType());
            return;
        }
        addView(view);
    }
}
