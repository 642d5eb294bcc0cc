/*
 * Lays out a run of days as a grid with no header row. Blank cells come first so the first day
 * falls in its weekday column, then one cell per day shows the day number and either a holiday
 * name or a lunar day name. Sizes and colors come from the Calendar element, with sizes multiplied
 * by the page scale. Unlike the month grid, there is no weekend coloring.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.element.Calendar;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.calendar.CalendarInfo;
import io.galvafen.library.ui.adapter.ListAdapter;
import io.galvafen.library.ui.adapter.ViewHolder;
import io.galvafen.library.util.date.Date;

import java.util.List;

public class CalendarWeekAdapter extends ListAdapter<CalendarInfo> {
    private PageInfo mPageInfo;
    private Calendar mCalendar;
    private int mLineHeight;

    /**
     * calendarInfos must be non-empty, and its first getWhenTime must be parseable by
     * Date.parseFor.
     */
    public CalendarWeekAdapter(Context mContext, PageInfo pageInfo, Calendar cal, List<CalendarInfo> calendarInfos, int lineHeight) {
        super(mContext);
        mPageInfo = pageInfo;
        mCalendar = cal;
        mLineHeight = lineHeight;
        CalendarInfo calendarInfo = calendarInfos.get(0);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(Date.parseFor(calendarInfo.getWhenTime()));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and one fewer blanks are added, so a
        // Sunday start gets no blank cell.
        int dayOfWeek = calendar.get(java.util.Calendar.DAY_OF_WEEK);
        if (dayOfWeek != 0) {
            for (int i = 1; i < dayOfWeek; i++) {
                add(null);
            }
        }
        // Days are appended after the blanks, so positions before them return null from getItem.
        addAll(calendarInfos);
    }

    @Override
    public ViewHolder createView(Context context, int position, CalendarInfo item) {
        View view = View.inflate(context, R.layout.item_calendar_week, null);
        // Each cell is a square of lineHeight pixels on both sides.
        view.setLayoutParams(new AbsListView.LayoutParams(mLineHeight, mLineHeight));
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void updateView(ViewHolder viewHolder, int position, CalendarInfo item) {
        // 缩放比
        float daySymbolSize = mCalendar.getDaySymbolSize() * mPageInfo.getScale();
        float chineseLabelSymbolSize = mCalendar.getChineseLabelSymbolSize() * mPageInfo.getScale();
        int daySymbolColor = Color.parseColor(mCalendar.getDaySymbolColor());
        int solarSymbolColor = Color.parseColor(mCalendar.getSolarSymbolColor());
        int lunarSymbolColor = Color.parseColor(mCalendar.getLunarSymbolColor());

        TextView tv_day = (TextView) viewHolder.findViewById(R.id.tv_day);
        tv_day.setTextColor(daySymbolColor);
        tv_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, daySymbolSize);

        TextView tv_chinese = (TextView) viewHolder.findViewById(R.id.tv_chinese);
        tv_chinese.setTextColor(lunarSymbolColor);
        tv_chinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, chineseLabelSymbolSize);
        CalendarInfo calendarInfo = getItem(position);
        // Null items are the leading blanks and show no text.
        if (calendarInfo == null) {
            tv_day.setText("");
            tv_chinese.setText("");
        } else {
            // The day is the third dash-separated part of getWhenTime.
            String day = calendarInfo.getWhenTime().split("-")[2];
            tv_day.setText(day);

            // A holiday name replaces the lunar name and switches to the solar color; otherwise
            // the lunar color set above stays.
            if (calendarInfo.hasHoliday()) {
                tv_chinese.setText(calendarInfo.getHoliday());
                tv_chinese.setTextColor(solarSymbolColor);
            } else {
                tv_chinese.setText(calendarInfo.getLunarDayName());
                tv_chinese.setTextColor(lunarSymbolColor);
            }
        }
    }
}
