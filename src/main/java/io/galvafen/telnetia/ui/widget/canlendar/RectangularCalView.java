/*
 * Shows one month of a calendar element as a GridView sized from the element's width and height
 * times the page scale. The constructor must parse the year and month before getColumnNum, which
 * needs them when no day count is given. The column count must be set before initView configures
 * the grid. initData then requests the month's entries from CalendarModule and builds the adapter
 * with row heights in its callback.
 */
package io.galvafen.telnetia.ui.widget.canlendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.element.Calendar;
import io.galvafen.telnetia.module.CalendarModule;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.calendar.CalendarInfo;
import io.galvafen.telnetia.ui.adapter.CalendarMonthAdapter;
import io.galvafen.telnetia.util.CalendarUtil;

import java.util.List;

public class RectangularCalView extends LinearLayout {

    private PageContext mPageContext;
    private PageInfo mPageInfo;
    private Calendar mCalendar;
    private int mWidth, mHeight;
    private int mDays;

    private View layout;
    private GridView grid_view;

    private CalendarMonthAdapter mAdapter;

    private int year, month;
    private int column;

    public RectangularCalView(PageContext pageContext, PageInfo pageInfo, Calendar calendar , int days) {
        super(pageContext.getContext());
        mPageContext = pageContext;
        mPageInfo = pageInfo;
        mCalendar = calendar;

        mWidth = (int) (mCalendar.getWidth() * mPageInfo.getScale());
        mHeight = (int) (mCalendar.getHeight() * mPageInfo.getScale());

        mDays = days;

        splitDateString(mCalendar.getShowDate());
        getColumnNum();

        initView();
        initListener();
        initData();
    }

    /**
     * Gets no Calendar or PageInfo, so the sizes, year, month and mDays keep their default zero.
     */
    public RectangularCalView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getColumnNum();

        initView();
        initListener();
        initData();
    }

    /**
     * Takes the first two dash-separated fields as year and month, so the string must have at
     * least two numeric fields.
     */
    private void splitDateString(String dateString) {
        String[] datePart = dateString.split("\\-");

        year = Integer.valueOf(datePart[0]);
        month = Integer.valueOf(datePart[1]);
    }

    private void initView() {
        // The layout is inflated without a parent and then added to this view, so each level gets
        // explicit mWidth by mHeight parameters.
        layout = View.inflate(getContext(), R.layout.widget_rectangular_cal_view, null);
        layout.setLayoutParams(new LayoutParams(mWidth, mHeight));
        layout.findViewById(R.id.view_container).setLayoutParams(new LayoutParams(mWidth, mHeight));

        grid_view = (GridView) layout.findViewById(R.id.grid_view);
        grid_view.setLayoutParams(new LayoutParams(mWidth, mHeight));
        grid_view.setNumColumns(column);
        // Splits the width evenly, so 620 px over 31 columns gives 20 px per day.
        grid_view.setColumnWidth(mWidth/column);
        grid_view.setGravity(Gravity.CENTER);
        // A transparent selector hides the press highlight on cells.
        grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
        addView(layout);
    }

    /**
     * 获取列数
     */
    private void getColumnNum() {
        // A days value of 0 means one column per day of the displayed month; any other value is
        // used directly.
        if(mDays == 0){
            column = CalendarUtil.getDaysOfMonth(CalendarUtil.isLeapYear(year), month);
        } else {
            column = mDays;
        }
    }

    private void initListener() {
    }

    private void initData() {
        CalendarModule.getCalendarInMonth(year, month, new CalendarModule.OnCalendarCallback() {
            @Override
            public void onCalendarInfo(List<CalendarInfo> calendarInfoList) {

                int lines = 2;
                if(mDays == 7){
                    lines = 7;
                } else if(mDays == 21){
                    lines = 3;
                } else if(mDays == 14){
                    lines = 4;
                }

                int headerHeight = mHeight / lines / 2;
                int lineHeight = (mHeight - headerHeight) / (lines-1);

                mAdapter = new CalendarMonthAdapter(getContext(), mPageInfo, mCalendar, calendarInfoList, headerHeight, lineHeight , column);
                grid_view.setAdapter(mAdapter);
            }
        });
    }
}
