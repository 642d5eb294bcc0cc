/*
 * Lays out a month as a grid whose first row is weekday labels, followed by blank padding cells
 * and then one cell per day. The constructor adds one null per column as header slots, builds the
 * labels into mHeader, and only then appends the days. updateView treats any position below
 * mColumn as a header and reads its label from mHeader rather than from getItem. Text sizes and
 * colors come from the Calendar element, with sizes multiplied by the page scale.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.DayType;
import io.galvafen.telnetia.entity.element.Calendar;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.calendar.CalendarInfo;
import io.galvafen.library.ui.adapter.ListAdapter;
import io.galvafen.library.ui.adapter.ViewHolder;
import io.galvafen.library.util.date.Date;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class CalendarMonthAdapter extends ListAdapter<CalendarInfo> {
    private Logger logger = LoggerFactory.getLogger(CalendarMonthAdapter.class);
    private PageInfo mPageInfo;
    private Calendar mCalendar;
    private int mLineHeight;
    private List<String> mHeader = new ArrayList<>();
    private List<CalendarInfo> mCalendarInfoList;
    private int mHeaderHeight;
    private int mColumn;

    public CalendarMonthAdapter(Context mContext, PageInfo pageInfo, Calendar cal, List<CalendarInfo> calendarInfoList, int headerHeight, int lineHeight, int column) {
        super(mContext);
        mPageInfo = pageInfo;
        mCalendar = cal;
        mCalendarInfoList = calendarInfoList;
        mHeaderHeight = headerHeight;
        mLineHeight = lineHeight;
        mColumn = column;
        // These nulls only reserve the header row; the header content comes from mHeader.
        for (int i = 0; i < column; i++) {
            add(null);
        }
        // With seven columns the labels follow a fixed order and blank cells align the first day.
        // With any other count no blanks are added, and the labels instead start at the first
        // day's weekday.
        if (mColumn == 7) {
            initHeader7();
        } else {
            initHeader();
        }
        // Appended after initHeader7 so that its blanks sit between the header row and the first
        // day.
        addAll(mCalendarInfoList);
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and dayOfWeek - 1 blanks are added. A
     * month whose first day is a Wednesday (4) gets three blanks, so that day lands in the fourth
     * column.
     */
    private void initHeader7() {
        int i = 0;
        for (; i < 7; i++) {
            mHeader.add(DayType.getDayOfWeekEn(i));
        }
        // The day list must be non-empty, and its first getWhenTime must be parseable by
        // Date.parseFor.
        CalendarInfo calendarInfo = mCalendarInfoList.get(0);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(Date.parseFor(calendarInfo.getWhenTime()));
        int dayOfWeek = calendar.get(java.util.Calendar.DAY_OF_WEEK);
        if (dayOfWeek != 0) {
            for (i = 0; i < dayOfWeek - 1; i++) {
                add(null);
            }
        }
    }


    /**
     * Labels rotate from the first day's weekday and wrap modulo 7. For example, a first day on
     * Friday gives DAY_OF_WEEK 6, so dayOfWeek is 5, and five columns get the labels for indexes
     * 5, 6, 0, 1 and 2.
     */
    private void initHeader() {
        CalendarInfo calendarInfo = mCalendarInfoList.get(0);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(Date.parseFor(calendarInfo.getWhenTime()));
        int dayOfWeek = calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        logger.d("initHeader Date:" + calendarInfo.getWhenTime() + " dayOfWeek:" + dayOfWeek);
        for (int i = 0; i < mColumn; i++) {
            mHeader.add(DayType.getDayOfWeekEn(dayOfWeek % 7));
            dayOfWeek++;
        }
    }

    @Override
    public ViewHolder createView(Context context, int position, CalendarInfo item) {
        View view = View.inflate(context, R.layout.item_calendar_week, null);
        // Cells start square at mLineHeight, and updateView then overrides the height per
        // position.
        view.setLayoutParams(new AbsListView.LayoutParams(mLineHeight, mLineHeight));
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void updateView(ViewHolder viewHolder, int position, CalendarInfo item) {
        // 缩放比
        float weekSize = mCalendar.getWeekSymbolSize() * mPageInfo.getScale();
        int weekColor = Color.parseColor(mCalendar.getWeekSymbolColor());
        int weekHolidayColor = Color.parseColor(mCalendar.getHolidaySymbolColor());

        float daySymbolSize = mCalendar.getDaySymbolSize() * mPageInfo.getScale();
        float chineseLabelSymbolSize = mCalendar.getChineseLabelSymbolSize() * mPageInfo.getScale();

        int daySymbolColor = Color.parseColor(mCalendar.getDaySymbolColor());
        int solarSymbolColor = Color.parseColor(mCalendar.getSolarSymbolColor());
        int lunarSymbolColor = Color.parseColor(mCalendar.getLunarSymbolColor());

        TextView tv_day = (TextView) viewHolder.findViewById(R.id.tv_day);
        TextView tv_chinese = (TextView) viewHolder.findViewById(R.id.tv_chinese);

        if (position < mColumn) {
            String title = mHeader.get(position);
            // Header labels equal to the Sunday or Saturday short name use the holiday color.
            if (title.equals(DayType.Sun.getDayOfWeekEnShort()) || title.equals(DayType.Sat.getDayOfWeekEnShort())) {
                tv_day.setTextColor(weekHolidayColor);
            } else {
                tv_day.setTextColor(weekColor);
            }
            tv_day.setText(title);
            tv_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekSize);
            tv_chinese.setText("");
            tv_day.setIncludeFontPadding(false); // 去除 SP 设置字体大小时的顶部空余
            tv_day.setVisibility(View.VISIBLE);
            tv_chinese.setVisibility(View.GONE);
            // Height is set in both branches because a holder may be bound to a header position
            // one time and a day position another.
            viewHolder.getView().getLayoutParams().height = mHeaderHeight;

        } else {
            viewHolder.getView().getLayoutParams().height = mLineHeight;
            tv_day.setIncludeFontPadding(true);
            tv_day.setVisibility(View.VISIBLE);
            tv_chinese.setVisibility(View.VISIBLE);

            tv_day.setTextColor(daySymbolColor);
            tv_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, daySymbolSize);

            tv_chinese.setTextColor(lunarSymbolColor);
            tv_chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, chineseLabelSymbolSize);
            CalendarInfo calendarInfo = getItem(position);
            // A null item is one of the blank padding cells.
            if (calendarInfo == null) {
                tv_day.setText("");
                tv_chinese.setText("");
            } else {
                // The day number is the third dash-separated part of getWhenTime, shown as
                // written.
                String day = calendarInfo.getWhenTime().split("-")[2];
                tv_day.setText(day);

                if (calendarInfo.hasHoliday()) {
                    tv_chinese.setText(calendarInfo.getHoliday());
                    tv_chinese.setTextColor(solarSymbolColor);
                } else {
                    tv_chinese.setText(calendarInfo.getLunarDayName());
                    tv_chinese.setTextColor(lunarSymbolColor);
                }

                // 周六周日用节日颜色显示
                if (calendarInfo.getWeekName().equals("星期六") || calendarInfo.getWeekName().equals("星期日")) {
                    tv_chinese.setTextColor(solarSymbolColor);
                    tv_day.setTextColor(solarSymbolColor);
                }
            }
        }
    }
}
