/*
 * Gregorian calendar arithmetic for a month grid: leap years, month lengths and the weekday of a
 * month's first day.
 */
package io.galvafen.telnetia.util;

import java.util.Calendar;

/**
 * 公历月历计算
 */
public class CalendarUtil {

    /**
     * 是否闰年
     */
    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * 某月的天数
     *
     * @param month 月份[1 - 12]；0 为上一年十二月，13 为下一年一月
     */
    public static int getDaysOfMonth(boolean isLeapYear, int month) {
        // Months 0 and 13 fall to default and get 31, as December and January have.
        switch (month) {
            case 2:
                return isLeapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /**
     * 某月一日是星期几，0 为星期日，6 为星期六
     *
     * @param month 月份[1 - 12]；超出时顺延到相邻的年
     */
    public static int getWeekdayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months start at 0, and lenient mode rolls month 13 into January of the next
        // year.
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives 0 to 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
