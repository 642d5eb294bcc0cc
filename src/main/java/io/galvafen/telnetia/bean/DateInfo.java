/*
 * Holds one calendar day as a bean: the solar date text given at construction, plus lunar name,
 * holiday, day number and weekday fields that callers fill through setters. Both constructors
 * store the date text and then derive numInWeek from its year and month through CalendarUtil;
 * nothing else is computed here.
 */
package io.galvafen.telnetia.bean;

import io.galvafen.telnetia.util.CalendarUtil;

/**
 * High-level class represents calendar.
 * Get holiday, and solar/lunar date info.
 */
public class DateInfo {


    /**
     * Solar date string, example:2013-11-17
     */
    private String solarDateString;

    /**
     * Lunar date name
     */
    private String lunarDateName;


    /**
     * holiday
     */
    private String holiday;

    /**
     * the day number in solar date(5-1, 10-1)
     */
    private String dayNumber;

    /**
     * day of week
     */
    private String day;

    /**
     * is holiday
     */
    private boolean isHoliday;

    /**
     * the weekday number computed from the date's year and month
     */
    private int numInWeek;


    public DateInfo(String solarDateString) {
        this.solarDateString = solarDateString;
        handleDate(solarDateString);
    }


    /**
     * Builds the text without zero padding, so year 2013, month 1, day 5 gives "2013-1-5";
     * handleDate parses this form as readily as "2013-01-05".
     */
    public DateInfo(int year, int mouth, int day) {
        this.solarDateString = year + "-" + mouth + "-" + day;
        handleDate(solarDateString);
    }


    private void handleDate(String dateString){
       // Splitting "2013-11-17" gives ["2013", "11", "17"]; text with fewer than two parts throws
       // ArrayIndexOutOfBoundsException and non-digit parts throw NumberFormatException, so
       // construction fails.
       String[] data = dateString.split("\\-");
       // Only year and month feed the lookup; the day part is not used here.
       this.numInWeek = CalendarUtil.getWeekdayOfMonth(Integer.valueOf(data[0]),Integer.valueOf(data[1]));
    }


    public String getSolarDateString() {
        return solarDateString;
    }

    /**
     * Replaces the text only; numInWeek keeps the value derived from the constructor's date.
     */
    public void setSolarDateString(String solarDateString) {
        this.solarDateString = solarDateString;
    }

    public String getLunarDateName() {
        return lunarDateName;
    }

    public void setLunarDateName(String lunarDateName) {
        this.lunarDateName = lunarDateName;
    }


    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }


    public String getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(String dayNumber) {
        this.dayNumber = dayNumber;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isHoliday() {
        return isHoliday;
    }

    public void setIsHoliday(boolean isHoliday) {
        this.isHoliday = isHoliday;
    }

    public int getNumInWeek() {
        return numInWeek;
    }

    public void setNumInWeek(int numInWeek) {
        this.numInWeek = numInWeek;
    }

    @Override
    public String toString() {
        return "DateInfo{" +
                "solarDateString='" + solarDateString + '\'' +
                ", lunarDateName='" + lunarDateName + '\'' +
                ", holiday='" + holiday + '\'' +
                ", dayNumber='" + dayNumber + '\'' +
                ", day='" + day + '\'' +
                ", isHoliday=" + isHoliday +
                ", numInWeek=" + numInWeek +
                '}';
    }
}
