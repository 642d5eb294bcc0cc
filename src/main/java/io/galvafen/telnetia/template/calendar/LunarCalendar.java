/*
 * Converts a Gregorian date to its Chinese lunar date and related labels. Dates become day counts
 * from 1970-01-01 via epochDay. solarToLunar subtracts the day count of lunar new year 1900, then
 * peels off whole lunar years and months, whose lengths come from LUNAR_INFO bit fields read by
 * lunarYearDays, leapMonth, leapDays and lunarMonthDays. Weekday, star sign, festivals and solar
 * term are derived from the Gregorian date; the solar term compares the sun's computed longitude
 * at two successive midnights. calendar calls solarToLunar once per day of a month. Instances hold
 * no state.
 */
package io.galvafen.telnetia.template.calendar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 公历（阳历）转农历（阴历），支持 1900-01-31 至 2100-12-31。
 * 农历数据为每年一项的公开农历表：低 4 位为闰月（0 为无闰月），第 5 至 16 位依次为正月至腊月的大小（1 为 30 天），
 * 第 17 位为闰月的大小。节气按太阳视黄经推算（北京时间）。
 */
public class LunarCalendar {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    /**
     * One entry per lunar year from 1900 through 2100, 201 in all, always indexed as year -
     * MIN_YEAR.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, //1900-1909
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, //1910-1919
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, //1920-1929
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, //1930-1939
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, //1940-1949
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, //1950-1959
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, //1960-1969
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, //1970-1979
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, //1980-1989
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, //1990-1999
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, //2000-2009
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, //2010-2019
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, //2020-2029
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, //2030-2039
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, //2040-2049
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, //2050-2059
            0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, //2060-2069
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, //2070-2079
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, //2080-2089
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, //2090-2099
            0x0d520 //2100
    };

    /** 节气，从小寒（太阳视黄经 285°）起，每 15° 一个 */
    private static final String[] SOLAR_TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪",
            "大雪", "冬至"};

    /**
     * GAN, ZHI and ZODIAC are indexed by the year's position in the 60-year cycle, taken modulo 10
     * or 12.
     */
    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ZODIAC = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] NUMBERS = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /** 星座，及各星座在当月开始的日子（从 1 月起，1 月 20 日起为水瓶座） */
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    /**
     * Indexed by month - 1. On or after that day the date belongs to CONSTELLATIONS[month % 12];
     * before it, to CONSTELLATIONS[month - 1].
     */
    private static final int[] CONSTELLATION_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** 公历节日 MMdd */
    private static final String[][] SOLAR_FESTIVALS = {{"0101", "元旦"}, {"0214", "情人节"}, {"0308", "妇女节"},
            {"0312", "植树节"}, {"0501", "劳动节"}, {"0504", "青年节"}, {"0601", "儿童节"}, {"0701", "建党节"},
            {"0801", "建军节"}, {"0910", "教师节"}, {"1001", "国庆节"}, {"1225", "圣诞节"}};
    /** 农历节日 MMdd（非闰月），除夕另算 */
    private static final String[][] LUNAR_FESTIVALS = {{"0101", "春节"}, {"0115", "元宵节"}, {"0505", "端午节"},
            {"0707", "七夕"}, {"0815", "中秋节"}, {"0909", "重阳节"}, {"1208", "腊八节"}};

    /** 农历 1900 年正月初一（公历 1900-01-31）的日序号 */
    private static final long LUNAR_BASE_DAY = epochDay(1900, 1, 31);

    /**
     * 公历（阳历）转农历（阴历）
     *
     * @param year  公历（阳历）年份[1900 - 2100]
     * @param month 公历（阳历）月份[1 - 12]
     * @param day   公历（阳历）日[1 - 31]
     */
    public CalendarInfo solarToLunar(int year, int month, int day) {
        long offset = epochDay(year, month, day) - LUNAR_BASE_DAY;
        // Rejects impossible dates such as 2017-02-29 or month 13 with IllegalArgumentException
        // before any table lookup. Dates before 1900-01-31 fail through the negative offset rather
        // than a year check.
        if (offset < 0 || year > MAX_YEAR || month < 1 || month > 12 || day < 1 || day > solarDays(year, month)) {
            throw new IllegalArgumentException("date out of range: " + year + "-" + month + "-" + day);
        }

        int lunarYear = MIN_YEAR;
        // Subtracts whole lunar years until the remainder fits inside lunarYear. Afterwards offset
        // is the 0-based day within that lunar year.
        while (offset >= lunarYearDays(lunarYear)) {
            offset -= lunarYearDays(lunarYear);
            lunarYear++;
        }
        int leapMonth = leapMonth(lunarYear);
        int lunarMonth = 1;
        boolean isLeap = false;
        // Walks months in order and inserts the leap month right after the ordinary month it
        // repeats. With leapMonth 4 the order is 4, 闰4, 5. isLeap tells whether the month being
        // measured is the leap one.
        while (true) {
            int days = isLeap ? leapDays(lunarYear) : lunarMonthDays(lunarYear, lunarMonth);
            if (offset < days) {
                break;
            }
            offset -= days;
            // Leaving the ordinary month equal to leapMonth moves to its leap copy without
            // advancing lunarMonth. A leapMonth of 0 never matches, so such years take no leap
            // step.
            if (!isLeap && lunarMonth == leapMonth) {
                isLeap = true;
            } else {
                isLeap = false;
                lunarMonth++;
            }
        }
        int lunarDay = (int) offset + 1;

        CalendarInfo info = new CalendarInfo();
        info.setWhenTime(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
        info.setLunarYearName(yearName(lunarYear));
        info.setLunarMonth(lunarMonth);
        info.setLunarDay(lunarDay);
        info.setLeapMonth(leapMonth);
        info.setLunarMonthName((isLeap ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月");
        info.setLunarDayName(dayName(lunarDay));
        // Position in the 60-year cycle counted from year 4, where both tables start at index 0.
        // It uses the lunar year, so days before lunar new year keep the previous year's name.
        // Example: 2017 gives 2013 % 60 = 33, so GAN[3] 丁 and ZHI[9] 酉.
        int cycle = (lunarYear - 4) % 60;
        info.setGanZhiYear(GAN[cycle % 10] + ZHI[cycle % 12]);
        info.setLunarZodiac(ZODIAC[cycle % 12]);
        // epochDay 0 is 1970-01-01, a Thursday, so the shift is 4. Adding 11 instead of 4 keeps
        // the sum positive when Java's % returns a negative remainder for dates before 1970.
        // Example: epochDay -1 gives (-1 + 11) % 7 = 3, Wednesday.
        info.setWeekName(WEEK_NAMES[(int) ((epochDay(year, month, day) % 7 + 11) % 7)]);
        info.setConstellation(constellation(month, day));
        info.setSolarTerm(solarTerm(year, month, day));
        info.setSolarFestival(festival(SOLAR_FESTIVALS, month, day));
        if (!isLeap) {
            // 除夕 is the last day of the twelfth month, which is 29 or 30 days long. It is
            // therefore found by month length rather than by a fixed MMdd key.
            if (lunarMonth == 12 && lunarDay == lunarMonthDays(lunarYear, 12)) {
                info.setLunarFestival("除夕");
            } else {
                info.setLunarFestival(festival(LUNAR_FESTIVALS, lunarMonth, lunarDay));
            }
        }
        return info;
    }

    /**
     * 公历（阳历）月的万年历，每天一项，按日期排列
     *
     * @param year  公历（阳历）年份
     * @param month 公历（阳历）月份[1 - 12]
     */
    public List<CalendarInfo> calendar(int year, int month) {
        int days = solarDays(year, month);
        List<CalendarInfo> list = new ArrayList<>(days);
        for (int day = 1; day <= days; day++) {
            list.add(solarToLunar(year, month, day));
        }
        return list;
    }

    /** 农历年的总天数 */
    private static int lunarYearDays(int year) {
        // Starts from twelve 29-day months, 348 days. Each set bit among the twelve bits from
        // 0x8000 down to 0x10 marks a 30-day month and adds one day.
        int days = 348;
        for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
            if ((LUNAR_INFO[year - MIN_YEAR] & bit) != 0) {
                days++;
            }
        }
        return days + leapDays(year);
    }

    /** 闰月的月份，0 为无闰月 */
    private static int leapMonth(int year) {
        return LUNAR_INFO[year - MIN_YEAR] & 0xf;
    }

    /** 闰月的天数，无闰月为 0 */
    private static int leapDays(int year) {
        if (leapMonth(year) == 0) {
            return 0;
        }
        return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    /** 农历某月（非闰月）的天数 */
    private static int lunarMonthDays(int year, int month) {
        // Month 1 tests bit 0x8000 and month 12 tests 0x10, the same bits lunarYearDays counts.
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int solarDays(int year, int month) {
        if (month == 2) {
            return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
        }
        return month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31;
    }

    /** 公历日期距 1970-01-01 的天数 */
    private static long epochDay(int year, int month, int day) {
        // Counts years from March so that February, with its leap day, ends the counting year.
        // January and February belong to the previous year.
        long y = month <= 2 ? year - 1 : year;
        long era = (y >= 0 ? y : y - 399) / 400;
        long yearOfEra = y - era * 400;
        // Day within the March-based year, with March as 0: 1 March gives (153 * 0 + 2) / 5 = 0,
        // and 1 January gives (153 * 10 + 2) / 5 = 306.
        long dayOfYear = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        // Each 400-year era has 146097 days, and 719468 is the count from 0000-03-01 to
        // 1970-01-01. Example: 1970-01-01 has era 4, yearOfEra 369 and dayOfEra 135080, so 4 *
        // 146097 + 135080 - 719468 = 0.
        return era * 146097 + dayOfEra - 719468;
    }

    /** 某公历日的节气（北京时间），不是节气时为 null */
    private static String solarTerm(int year, int month, int day) {
        // A term falls on the day whose midnight longitude is still short of the term's angle
        // while the next midnight's longitude is at or past it.
        long today = epochDay(year, month, day);
        double start = sunLongitude(today);
        double end = sunLongitude(today + 1);
        // Each month checks two terms, indices 2(m-1) and 2(m-1)+1, starting with 小寒 and 大寒 in
        // January. Example: March checks targets 345° for 惊蛰 and 360 % 360 = 0° for 春分.
        for (int n = (month - 1) * 2; n <= (month - 1) * 2 + 1; n++) {
            double target = (285 + 15 * n) % 360;
            // Comparing normalized differences instead of raw longitudes handles the wrap at 0°,
            // where 359.5 and 0.2 would otherwise compare the wrong way.
            if (angle(start - target) < 0 && angle(end - target) >= 0) {
                return SOLAR_TERMS[n];
            }
        }
        return null;
    }

    /**
     * 某日北京时间 0 点的太阳视黄经（度），按低精度太阳历表计算，误差约 0.01°
     */
    private static double sunLongitude(long epochDay) {
        // 儒略世纪数，北京时间 0 点为世界时前一日 16 点
        double t = (epochDay - 8 / 24.0 - 10957.5) / 36525;
        // t counts Julian centuries from 2000-01-01 12:00 UT, which is epochDay 10957.5. The
        // result is not reduced to 0-360, so callers compare it only through angle.
        double meanLongitude = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double meanAnomaly = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double center = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(meanAnomaly)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * meanAnomaly) + 0.000289 * Math.sin(3 * meanAnomaly);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        // Subtracts the aberration term and the nutation term driven by omega, giving apparent
        // rather than true longitude.
        return meanLongitude + center - 0.00569 - 0.00478 * Math.sin(omega);
    }

    /** 角度差规整到 [-180, 180) */
    private static double angle(double degrees) {
        // Java % keeps the dividend's sign, so d starts in (-360, 360) and one shift brings it
        // into range. For example, 359.5 becomes -0.5 and -200 becomes 160.
        double d = degrees % 360;
        if (d >= 180) {
            d -= 360;
        } else if (d < -180) {
            d += 360;
        }
        return d;
    }

    private static String festival(String[][] festivals, int month, int day) {
        String key = String.format(Locale.US, "%02d%02d", month, day);
        for (String[] festival : festivals) {
            if (festival[0].equals(key)) {
                return festival[1];
            }
        }
        return null;
    }

    private static String constellation(int month, int day) {
        // December wraps to index 0, so 12-22 gives 摩羯座. Example: 3-21 gives 白羊座 and 3-20 gives
        // 双鱼座.
        return day >= CONSTELLATION_START_DAYS[month - 1] ? CONSTELLATIONS[month % 12] : CONSTELLATIONS[month - 1];
    }

    /** 初一 … 初十、十一 … 二十、廿一 … 三十 */
    private static String dayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // Example: 21 gives DAY_TENS[2] 廿 plus NUMBERS[1] 一, which is 廿一, and 5 gives 初五.
        // Multiples of ten are handled above because this rule would append 〇.
        return DAY_TENS[day / 10] + NUMBERS[day % 10];
    }

    /** 如 2017 为 二〇一七 */
    private static String yearName(int year) {
        StringBuilder name = new StringBuilder();
        for (char c : String.valueOf(year).toCharArray()) {
            name.append(NUMBERS[c - '0']);
        }
        return name.toString();
    }
}
