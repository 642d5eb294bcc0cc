/*
 * Plain holder for one Gregorian day as filled by LunarCalendar.solarToLunar: its lunar date,
 * cyclic year, zodiac animal, weekday, star sign, solar term and festivals. The only logic is
 * getHoliday, which picks one display label from the three festival-like fields by a fixed
 * priority.
 */
package io.galvafen.telnetia.template.calendar;

/**
 * 万年历中的一天：公历日期及其农历、节气、节日、星期和星座
 */
public class CalendarInfo {
    /** 公历日期 yyyy-MM-dd */
    private String whenTime;
    /** 农历年，如 二〇一七 */
    private String lunarYearName;
    /** 农历月名，如 正月、闰四月 */
    private String lunarMonthName;
    /** 农历日名，如 初一 */
    private String lunarDayName;
    /** 干支纪年，如 丁酉 */
    private String ganZhiYear;
    /** 农历月[1 - 12] */
    private int lunarMonth;
    /** 农历日[1 - 30] */
    private int lunarDay;
    /** 该农历年的闰月，0 为无闰月 */
    private int leapMonth;
    /** 生肖 */
    private String lunarZodiac;
    /** 星期，如 星期日 */
    private String weekName;
    /** 星座 */
    private String constellation;
    /** 节气 */
    private String solarTerm;
    /** 公历节日 */
    private String solarFestival;
    /** 农历节日 */
    private String lunarFestival;

    public String getWhenTime() {
        return whenTime;
    }

    /**
     * LunarCalendar stores it zero-padded, e.g. 2017-01-05, so string order matches date order.
     */
    public void setWhenTime(String whenTime) {
        this.whenTime = whenTime;
    }

    public String getLunarYearName() {
        return lunarYearName;
    }

    public void setLunarYearName(String lunarYearName) {
        this.lunarYearName = lunarYearName;
    }

    public String getLunarMonthName() {
        return lunarMonthName;
    }

    public void setLunarMonthName(String lunarMonthName) {
        this.lunarMonthName = lunarMonthName;
    }

    public String getLunarDayName() {
        return lunarDayName;
    }

    public void setLunarDayName(String lunarDayName) {
        this.lunarDayName = lunarDayName;
    }

    public String getGanZhiYear() {
        return ganZhiYear;
    }

    public void setGanZhiYear(String ganZhiYear) {
        this.ganZhiYear = ganZhiYear;
    }

    public int getLunarMonth() {
        return lunarMonth;
    }

    /**
     * Holds the same number for a leap month and for the ordinary month before it. Only
     * lunarMonthName carries the 闰 prefix that tells them apart.
     */
    public void setLunarMonth(int lunarMonth) {
        this.lunarMonth = lunarMonth;
    }

    public int getLunarDay() {
        return lunarDay;
    }

    public void setLunarDay(int lunarDay) {
        this.lunarDay = lunarDay;
    }

    public int getLeapMonth() {
        return leapMonth;
    }

    /**
     * The leap month of the whole lunar year, not a flag for this day. A day in 闰四月 and a day in
     * 正月 of that year both hold 4.
     */
    public void setLeapMonth(int leapMonth) {
        this.leapMonth = leapMonth;
    }

    public String getLunarZodiac() {
        return lunarZodiac;
    }

    public void setLunarZodiac(String lunarZodiac) {
        this.lunarZodiac = lunarZodiac;
    }

    public String getWeekName() {
        return weekName;
    }

    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getSolarTerm() {
        return solarTerm;
    }

    public void setSolarTerm(String solarTerm) {
        this.solarTerm = solarTerm;
    }

    public String getSolarFestival() {
        return solarFestival;
    }

    public void setSolarFestival(String solarFestival) {
        this.solarFestival = solarFestival;
    }

    /**
     * LunarCalendar leaves this null for days in a leap month and sets 除夕 on the last day of the
     * twelfth month.
     */
    public void setLunarFestival(String lunarFestival) {
        this.lunarFestival = lunarFestival;
    }

    /**
     * 当天的节日名：先农历节日，再公历节日，再节气；都没有时为 null
     */
    public String getHoliday() {
        // Null and empty strings both count as absent. Example: a 正月初一 that is also a solar term
        // returns 春节, and the term is not shown.
        if (lunarFestival != null && lunarFestival.length() > 0) {
            return lunarFestival;
        }
        if (solarFestival != null && solarFestival.length() > 0) {
            return solarFestival;
        }
        if (solarTerm != null && solarTerm.length() > 0) {
            return solarTerm;
        }
        return null;
    }

    /**
     * Recomputes getHoliday on every call; nothing is cached.
     */
    public boolean hasHoliday() {
        return getHoliday() != null;
    }
}
