/*
 * Builds a month calendar as a fixed grid of 42 cells, six weeks of seven days, with leading days
 * from the previous month and trailing days from the next. The constructor first loads the month's
 * lunar and holiday data from CalendarModule. It then works out the month's length and starting
 * weekday and fills one DateInfo per cell. Each cell's text is a day number and a label joined by
 * a dot, which getView splits into a bold number over a half-size label, coloured red for a
 * holiday.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.DateInfo;
import io.galvafen.telnetia.module.CalendarModule;
import io.galvafen.telnetia.template.calendar.CalendarInfo;
import io.galvafen.telnetia.util.CalendarUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class SquareCalAdapter extends BaseAdapter {
    private Context context;
    private int daysOfMonth = 0;
    private int dayOfWeek = 0;
    private int lastDaysOfMonth = 0;
    private int height;
    private List<DateInfo> dateInfoList = new ArrayList<>();
    private List<CalendarInfo> calendarInfoList = new ArrayList<>();
    Logger logger = LoggerFactory.getLogger(SquareCalAdapter.class);

    public SquareCalAdapter(Context context, int year, int month, int height) {
        this.context = context;
        this.height = height;
        // Lunar data must be loaded before getCalendar, because getWeek reads calendarInfoList
        // while filling the current month's cells.
        getLunarDays(year, month);
        getCalendar(year, month);
    }


    private void getLunarDays(int year, int month) {
        calendarInfoList.addAll(CalendarModule.getCalendarInMonth(year, month));
    }

    @Override
    public int getCount() {
        return dateInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the cell's DateInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_square_cal_view, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.text_view);
        textView.setHeight(height);
        // The stored day number is the day, a dot, then the label. After splitting on the dot,
        // index 0 is the day and index 1 is the label.
        String d = dateInfoList.get(position).getDayNumber().split("\\.")[0];
        String dv = dateInfoList.get(position).getDayNumber().split("\\.")[1];

        SpannableString sp = new SpannableString(d + "\n" + dv);
        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(1.0f), 0, d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (dateInfoList.get(position).isHoliday()) {
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cal_value_red)), d.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (dv != null || dv != "") {
            // The half-size span starts one character past the day to skip the newline. It ends at
            // the stored string's length, which matches the spanned text's length because the dot
            // and the newline are each one character.
            sp.setSpan(new RelativeSizeSpan(0.5f), d.length() + 1, dateInfoList.get(position).getDayNumber().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Only cells inside the current month get their text and black colour set here; this
        // method sets no text for cells from neighbouring months.
        if (position < (daysOfMonth + dayOfWeek) && position >= dayOfWeek) {
            textView.setText(sp);
            textView.setTextColor(Color.BLACK);
        }
        return convertView;
    }

    /**
     * getWeek uses daysOfMonth, dayOfWeek and lastDaysOfMonth, so all three must be set before it
     * runs, and it clears any earlier cells before refilling them.
     */
    public void getCalendar(int year, int month) {
        boolean isLeapyear = CalendarUtil.isLeapYear(year);
        daysOfMonth = CalendarUtil.getDaysOfMonth(isLeapyear, month);
        dayOfWeek = CalendarUtil.getWeekdayOfMonth(year, month);
        lastDaysOfMonth = CalendarUtil.getDaysOfMonth(isLeapyear, month - 1);
        getWeek(year, month);
    }

    private void getWeek(int year, int month) {
        int j = 1;
        if (dateInfoList != null) {
            dateInfoList.clear();
        }
        int index = 0;
        for (int i = 0; i < 7 * 6; i++) {
            if (i < dayOfWeek) {
                // Leading cells count back from the end of the previous month. With a 30-day
                // previous month and dayOfWeek 3, temp is 28, so cells 0 to 2 hold days 28, 29 and
                // 30.
                int temp = lastDaysOfMonth - dayOfWeek + 1;
                DateInfo dateInfo = new DateInfo(year, month - 1, temp + i);
                dateInfo.setDayNumber((temp + i) + "." + dateInfo.getLunarDateName());
                dateInfoList.add(dateInfo);
            } else if (i < daysOfMonth + dayOfWeek) {
                // With dayOfWeek 3, cell 3 is day 1 and cell 4 is day 2.
                int day = i - dayOfWeek + 1;
                DateInfo dateInfo = new DateInfo(year, month, day);
                // index advances once per day of the current month, so calendarInfoList must hold
                // at least daysOfMonth entries, in day order.
                dateInfo.setLunarDateName(calendarInfoList.get(index).getLunarDayName());

                dateInfo.setHoliday(calendarInfoList.get(index).getHoliday());
                dateInfo.setIsHoliday(calendarInfoList.get(index).hasHoliday());

                // On a holiday, the holiday name replaces the lunar label.
                if (dateInfo.isHoliday()) {
                    dateInfo.setDayNumber(day + "." + dateInfo.getHoliday());
                } else {
                    dateInfo.setDayNumber(day + "." + dateInfo.getLunarDateName());
                }
                index++;

                dateInfoList.add(dateInfo);
            } else {
                // Trailing cells are numbered from 1 upward through j. For a 31-day month with
                // dayOfWeek 3, cells 34 to 41 hold days 1 to 8 of the next month.
                DateInfo dateInfo = new DateInfo(year, month + 1, j);
                dateInfo.setDayNumber(j + "." + dateInfo.getLunarDateName());
                dateInfoList.add(dateInfo);
                j++;
            }
        }
    }
}
