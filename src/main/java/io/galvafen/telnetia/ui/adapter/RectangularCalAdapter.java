/*
 * Fills a calendar grid for one month with one cell per day, each showing the day number and
 * either a holiday name or a lunar date name. The constructor loads the month's lunar data before
 * calling getCalendar, because getWeek copies lunar names and holidays from calendarInfoList by
 * index while building one DateInfo per day. Cells in the first row also show a weekday name.
 * Holiday text is coloured red, and weekend weekday names green. Cell height is fixed by the
 * caller.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.DateInfo;
import io.galvafen.telnetia.entity.DayType;
import io.galvafen.telnetia.module.CalendarModule;
import io.galvafen.telnetia.template.calendar.CalendarInfo;
import io.galvafen.telnetia.util.CalendarUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class RectangularCalAdapter extends BaseAdapter {

    Logger logger = LoggerFactory.getLogger(RectangularCalAdapter.class);
    private List<DateInfo> dateInfoList = new ArrayList<>();
    private List<CalendarInfo> calendarInfoList = new ArrayList<>();
    private Context context;
    private int daysOfMonth = 0;
    /**
     * Offset of the month's first day as given by CalendarUtil.getWeekdayOfMonth; getWeek skips
     * this many grid cells before day 1.
     */
    private int dayOfWeek = 0;
    private int height;
    private int column;

    public RectangularCalAdapter(Context context, int year, int month, int height, int column) {
        this.context = context;
        this.height = height;
        this.column = column;
        // Must run first, because getCalendar reads calendarInfoList while building the days.
        getLunarDays(year, month);
        getCalendar(year, month);
    }

    private void getLunarDays(int year, int month) {
        calendarInfoList.addAll(CalendarModule.getCalendarInMonth(year, month));

    }

    @Override
    public int getCount() {
        // dateInfoList holds only real days, so the count equals the number of days in the month,
        // with no blank leading cells.
        return dateInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are reused without a holder, so the TextView is looked up on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rectangular_cal_view, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.text_view);
        textView.setHeight(height);
        if (position < daysOfMonth) {
            textView.setText(handleTextViewValue(position));
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

        }
        return convertView;
    }

    private SpannableString handleTextViewValue(int position) {
        int week = getDayOfWeek(position);
        String d = dateInfoList.get(position).getDay();
        String dv;
        // A holiday name takes the place of the lunar name on the second line.
        if (dateInfoList.get(position).isHoliday()) {
            dv = dateInfoList.get(position).getHoliday();
        } else {
            dv = dateInfoList.get(position).getLunarDateName();
        }
        SpannableString sp;
        // Positions below column form the first grid row, which adds the weekday name above the
        // day number.
        if (position < column) {
            sp = new SpannableString(DayType.getDayOfWeekEn(week) + "\n\n" + d + "\n" + dv);
            // The spans assume a three-character weekday name: it covers indexes 0 to 3, and after
            // the two newlines the day number starts at index 5, so day "12" is bold from 5 to 7.
            // The second-line span begins right after the day, at its newline.
            sp.setSpan(new RelativeSizeSpan(0.9f), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            sp.setSpan(new RelativeSizeSpan(1.0f), 5, 5 + d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 5, 5 + d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (dv != null && !dv.isEmpty()) {
                sp.setSpan(new RelativeSizeSpan(0.8f), 5 + d.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (dateInfoList.get(position).isHoliday()) {
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cal_value_red)), 5 + d.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (week == DayType.Sun.getNumber() || week == DayType.Sat.getNumber()) {
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cal_title_green)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            sp = new SpannableString("\n" + d + "\n" + dv);
            // Without the weekday name, the day number starts at index 1 after the leading
            // newline. With d = "12" it is bold from 1 to 3, and the second line starts at 4.
            sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 1, 1 + d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new RelativeSizeSpan(0.7f), 1, 1 + d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (dv != null && !dv.isEmpty()) {
                sp.setSpan(new RelativeSizeSpan(0.5f), 1 + d.length() + 1, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (dateInfoList.get(position).isHoliday()) {
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cal_value_red)), 1 + d.length() + 1, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sp;
    }

    private int getDayOfWeek(int position) {

        int week;
        // Day 1's weekday is read straight from its DateInfo; later days count forward from it.
        if (position == 0) {
            week = dateInfoList.get(position).getNumInWeek();
        } else {
            // For position p, adds (p + 1) % 7 - 1 to day 1's weekday, modulo 7. With day 1 at 3,
            // position 6 gives (3 + 0 - 1) % 7 = 2.
            week = (dateInfoList.get(0).getNumInWeek() + (position + 1) % 7 - 1) % 7;
            // Java's % keeps the sign of the left operand, so day 1 at 0 with position 6 gives (0
            // + 0 - 1) % 7 = -1, which is mapped to 6.
            if (week == -1) {
                week = 6;
            }
        }
        return week;

    }

    /**
     * according to the speicific time, get the day of week and days of the
     * month
     *
     * @param year
     * @param month
     */
    public void getCalendar(int year, int month) {
        // Recomputes the day count and first-day offset, then rebuilds dateInfoList. Lunar data is
        // not reloaded here, so calendarInfoList must already hold the same month.
        boolean isLeapyear = CalendarUtil.isLeapYear(year); // check the year is
        // Intercalary
        // year
        daysOfMonth = CalendarUtil.getDaysOfMonth(isLeapyear, month); // get
        // number
        // of
        // days
        // per
        // month
        dayOfWeek = CalendarUtil.getWeekdayOfMonth(year, month); // get the
        // day of week
        // for the 1st
        // day of the
        // months

        getWeek(year, month);
    }


    private void getWeek(int year, int month) {

        if (dateInfoList != null) {
            dateInfoList.clear();
        }


        int index = 0;
        // Scans a 42-cell grid of six rows of seven and keeps only cells from dayOfWeek to
        // dayOfWeek + daysOfMonth - 1. For example, an offset of 3 with 30 days keeps cells 3 to
        // 32 as dates 1 to 30.
        for (int i = 0; i < 42; i++) {
            if (i < daysOfMonth + dayOfWeek && i >= dayOfWeek) {
                int date = i - dayOfWeek + 1;// 得到当天日期
                DateInfo dateInfo = new DateInfo(year, month, date);
                dateInfo.setDay("" + date);
                // 设置农历日期
                dateInfo.setLunarDateName(calendarInfoList.get(index).getLunarDayName());
                // index counts only the cells that are kept, so calendarInfoList entry 0 goes with
                // day 1, and the list needs at least daysOfMonth entries.
                dateInfo.setHoliday(calendarInfoList.get(index).getHoliday());
                dateInfo.setIsHoliday(calendarInfoList.get(index).hasHoliday());
                dateInfoList.add(dateInfo);
                index++;
            }
        }

    }
}
