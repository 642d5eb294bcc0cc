/*
 * Deprecated ImageView that draws a calendar month as a picture instead of live views. It inflates
 * a layout with a row of weekday labels and a seven-column date grid, sized from the element's
 * width and height times the page scale, but never adds that layout as a child. When
 * CalendarModule returns the month's entries, the grid gets its adapter and the whole layout is
 * converted into a bitmap that becomes this view's image. The constructor must parse the date and
 * compute the sizes before initView and initData use them.
 */
package io.galvafen.telnetia.ui.widget.canlendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.MouthType;
import io.galvafen.telnetia.entity.element.Calendar;
import io.galvafen.telnetia.module.CalendarModule;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.calendar.CalendarInfo;
import io.galvafen.telnetia.ui.adapter.CalendarWeekAdapter;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

@Deprecated
public class SquareCalView extends ImageView {

    private Logger logger = LoggerFactory.getLogger(SquareCalView.class);

    private PageContext mPageContext;
    private PageInfo mPageInfo;
    private Calendar mCalendar;
    private int mWidth, mHeight;

    private View layout;
    private TextView tv_sun, tv_mon, tv_tue, tv_wed, tv_thu, tv_fbi, tv_sat;
    private LinearLayout lly_texts;
    private GridView grid_view;

    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private String currentMonthEn;

    private CalendarWeekAdapter mAdapter = null;

    public SquareCalView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (mCalendar != null && mPageInfo != null) {
            initView();
            initListener();
            initData();
        }
    }

    public SquareCalView(PageContext pageContext, PageInfo pageInfo, Calendar calendar) {
        super(pageContext.getContext());
        mPageContext = pageContext;
        mPageInfo = pageInfo;
        mCalendar = calendar;

        mWidth = (int) (mCalendar.getWidth() * mPageInfo.getScale());
        mHeight = (int) (mCalendar.getHeight() * mPageInfo.getScale());

        splitDateString(mCalendar.getShowDate());

        initView();
        initListener();
        initData();
    }

    /**
     * Expects at least three dash-separated numeric fields: year, month and day.
     * MouthType.getEnName takes a zero-based month, so month 3 is looked up as 2.
     */
    private void splitDateString(String dateString) {
        String[] datePart = dateString.split("\\-");

        currentYear = Integer.valueOf(datePart[0]);
        currentMonth = Integer.valueOf(datePart[1]);
        currentDay = Integer.valueOf(datePart[2]);

        currentMonthEn = MouthType.getEnName(Integer.valueOf(datePart[1])-1);
    }

    /**
     * 绘制元素
     */
    private void initView() {
        // FIT_XY stretches the rendered bitmap to the view's bounds.
        setScaleType(ScaleType.FIT_XY);

        // One params object is shared by the layout root and its container, so both get the scaled
        // size.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, mHeight);
        layout = View.inflate(getContext(), R.layout.widget_square_cal_view, null);
        layout.setLayoutParams(layoutParams);
        layout.findViewById(R.id.view_container).setLayoutParams(layoutParams);

        tv_sun = (TextView) layout.findViewById(R.id.tv_sun);
        tv_mon = (TextView) layout.findViewById(R.id.tv_mon);
        tv_tue = (TextView) layout.findViewById(R.id.tv_tue);
        tv_wed = (TextView) layout.findViewById(R.id.tv_wed);
        tv_thu = (TextView) layout.findViewById(R.id.tv_thu);
        tv_fbi = (TextView) layout.findViewById(R.id.tv_fbi);
        tv_sat = (TextView) layout.findViewById(R.id.tv_sat);


        // Label size is in pixels, scaled like the element itself. Color.parseColor throws
        // IllegalArgumentException if either stored colour string cannot be parsed.
        float weekSize = mCalendar.getWeekSymbolSize() * mPageInfo.getScale();
        int weekColor = Color.parseColor(mCalendar.getWeekSymbolColor());
        int weekHolidayColor = Color.parseColor(mCalendar.getHolidaySymbolColor());


        tv_mon.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekSize);
        tv_mon.setTextColor(weekColor);
        tv_tue.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekSize);
        tv_tue.setTextColor(weekColor);
        tv_wed.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekSize);
        tv_wed.setTextColor(weekColor);
        tv_thu.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekSize);
        tv_thu.setTextColor(weekColor);
        tv_fbi.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekSize);
        tv_fbi.setTextColor(weekColor);


        // Sunday and Saturday use the holiday colour; the five weekdays use the normal week
        // colour.
        tv_sun.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekSize);
        tv_sun.setTextColor(weekHolidayColor);
        tv_sat.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekSize);
        tv_sat.setTextColor(weekHolidayColor);

        // Both helpers read from layout, so they must run after it is inflated.
        initTitleTexts();
        initGridView();
    }

    private void initListener() {
    }

    private void initData() {
        CalendarModule.getCalendarInMonth(currentYear, currentMonth, new CalendarModule.OnCalendarCallback() {
            @Override
            public void onCalendarInfo(List<CalendarInfo> calendarInfoList) {
                    // Each grid row is a seventh of the element height, so 840 px gives 120 px
                    // rows.
                    mAdapter = new CalendarWeekAdapter(getContext(), mPageInfo, mCalendar, calendarInfoList, mHeight / 7);
                    grid_view.setAdapter(mAdapter);

                // The bitmap is taken inside the callback, right after the adapter is set, so it
                // is built from the data returned for this month.
                SquareCalView.this.setImageBitmap(TelnetiaUtils.convertViewToBitmap(layout));
            }
        });
    }

    /**
     * 绘制星期标题
     */
    private void initTitleTexts() {
        lly_texts = (LinearLayout) layout.findViewById(R.id.lly_texts);

        // Every child of lly_texts is cast to TextView and given a seventh of the width and a
        // twelfth of the height, so 700 by 840 gives 100 by 70 cells.
        for(int i=0;i<lly_texts.getChildCount(); i++){
            TextView textView = (TextView) lly_texts.getChildAt(i);
            textView.setLayoutParams(new LinearLayout.LayoutParams(mWidth/7, mHeight/12));
        }
    }

    /**
     * 绘制 日期列表
     */
    private void initGridView() {
        // Seven columns, one per weekday, each a seventh of the width; the 5 dp top padding adds
        // space above the first row.
        grid_view = (GridView) layout.findViewById(R.id.grid_view);
        grid_view.setNumColumns(7);
        grid_view.setColumnWidth(mWidth/7);
        grid_view.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight));
        grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid_view.setPadding(0, AndroidUtils.dpToPx(getContext(), 5), 0, 0);
    }
}
