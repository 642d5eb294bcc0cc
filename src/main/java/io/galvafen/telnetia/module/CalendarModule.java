/*
 * Converts Gregorian dates to lunar calendar entries and builds month views, handing all the
 * computation to LunarCalendar. The synchronous methods share one static LunarCalendar. The
 * callback variant runs on a TaskUtil worker with its own instance and posts the list back through
 * AppContext's handler.
 */
package io.galvafen.telnetia.module;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.template.calendar.CalendarInfo;
import io.galvafen.telnetia.template.calendar.LunarCalendar;
import io.galvafen.library.util.TaskUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 万年历实现类
 */
public class CalendarModule {
    private static Logger logger = LoggerFactory.getLogger(CalendarModule.class);

    private static final LunarCalendar LUNAR_CALENDAR = new LunarCalendar();

    /**
     * 获取公历（阳历）转农历（阴历）日期
     *
     * @param year  公历（阳历）年份
     * @param month 公历（阳历）月份[1 - 12]
     * @param day   公历（阳历）日[1 - 31]
     */
    public static CalendarInfo solarToLunar(int year, int month, int day) {
        return LUNAR_CALENDAR.solarToLunar(year, month, day);
    }

    /**
     * 获取公历（阳历）转农历（阴历）日期
     *
     * @param date 公历（阳历）日期
     */
    public static CalendarInfo solarToLunar(Date date) {
        // Calendar.getInstance uses the default time zone, so a Date near midnight can give a
        // different day than it would in another zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so a date in March reads 2 here and becomes 3, matching
        // the 1–12 range solarToLunar expects.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return solarToLunar(year, month, day);
    }

    /**
     * 获取此公历（阳历）月的万年历（农历）
     *
     * @param year  公历（阳历）年份
     * @param month 公历（阳历）月份
     * @return 公历（阳历）月的万年历（农历）
     */
    public static List<CalendarInfo> getCalendarInMonth(int year, int month) {
        return LUNAR_CALENDAR.calendar(year, month);
    }

    /**
     * 获取此公历（阳历）月的万年历（农历）
     *
     * @param date 公历（阳历）日期
     * @return 公历（阳历）月的万年历（农历）
     */
    public static List<CalendarInfo> getCalendarInMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        return getCalendarInMonth(year, month);
    }

    public static void getCalendarInMonth(final int year, final int month, final OnCalendarCallback callback) {
        TaskUtil.submits(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call builds a fresh LunarCalendar, so the worker thread does not touch
                    // the shared static instance.
                    final List<CalendarInfo> calendarInfoList = new LunarCalendar().calendar(year, month);
                    // Posting through the handler makes the callback run on that handler's thread
                    // rather than on the worker.
                    AppContext.me().handler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCalendarInfo(calendarInfoList);
                        }
                    });
                }catch(Exception e){
                    logger.e("getCalendarInMonth failed:", e);
                }
            }
        });
    }

    public interface OnCalendarCallback{
        void onCalendarInfo(List<CalendarInfo> calendarInfo);
    }
}
