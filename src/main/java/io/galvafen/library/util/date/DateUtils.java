package io.galvafen.library.util.date;

/**
 * 日期工具
 */
public class DateUtils {
    /**
     * Weekday names indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first), e.g. "星期" + WEEK_DAY_NAMES[0]
     * is 星期日.
     */
    public static final String[] WEEK_DAY_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
}
