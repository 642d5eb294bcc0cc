/*
 * Checks LunarCalendar's conversion from solar to lunar dates on fixed days. The cases are the
 * change of lunar year at the Spring Festival, leap months, a month's full list of days with solar
 * terms and festivals, and a date earlier than the conversion accepts.
 */
package io.galvafen.telnetia.template.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application replaces the manifest's, so the conversion runs without the app's start-up
 * work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LunarCalendarTest {

    private final LunarCalendar lunarCalendar = new LunarCalendar();

    @Test
    public void newYearCrossesTheLunarYearBoundary() {
        // 27 January 2017 is the last day of the 丙申 year, with month 腊月, day 三十 and holiday 除夕.
        // The next day starts 丁酉, with month 1, day 初一 and 春节.
        CalendarInfo eve = lunarCalendar.solarToLunar(2017, 1, 27);
        assertEquals("丙申", eve.getGanZhiYear());
        assertEquals("猴", eve.getLunarZodiac());
        assertEquals("腊月", eve.getLunarMonthName());
        assertEquals("三十", eve.getLunarDayName());
        assertEquals("除夕", eve.getHoliday());

        CalendarInfo newYear = lunarCalendar.solarToLunar(2017, 1, 28);
        assertEquals("2017-01-28", newYear.getWhenTime());
        assertEquals("丁酉", newYear.getGanZhiYear());
        assertEquals("鸡", newYear.getLunarZodiac());
        assertEquals(1, newYear.getLunarMonth());
        assertEquals("正月", newYear.getLunarMonthName());
        assertEquals("初一", newYear.getLunarDayName());
        assertEquals("春节", newYear.getHoliday());
        assertEquals("星期六", newYear.getWeekName());
    }

    @Test
    public void leapMonthFollowsItsMonthAndIsNamedLeap() {
        // In 2020 the leap month follows month four. 22 May is 四月三十 and 23 May opens the leap
        // month, which reports lunar month 4 and leap month 4. Month five then starts on 21 June.
        assertEquals("四月三十", name(lunarCalendar.solarToLunar(2020, 5, 22)));
        CalendarInfo leap = lunarCalendar.solarToLunar(2020, 5, 23);
        assertEquals("闰四月初一", name(leap));
        assertEquals(4, leap.getLunarMonth());
        assertEquals(4, leap.getLeapMonth());
        assertEquals("五月初一", name(lunarCalendar.solarToLunar(2020, 6, 21)));

        // 2023 has its leap month after month two. 2021 has none, so getLeapMonth gives 0.
        assertEquals("闰二月初一", name(lunarCalendar.solarToLunar(2023, 3, 22)));
        assertEquals("三月初一", name(lunarCalendar.solarToLunar(2023, 4, 20)));
        assertEquals(0, lunarCalendar.solarToLunar(2021, 6, 1).getLeapMonth());
    }

    @Test
    public void monthListsEveryDayWithTermsAndFestivals() {
        // The index is the day minus one, so index 3 is 4 February and indexes 8 and 9 are 9 and
        // 10 February. There is one entry per day, 29 in 2024.
        List<CalendarInfo> february = lunarCalendar.calendar(2024, 2);
        assertEquals(29, february.size());
        assertEquals("2024-02-01", february.get(0).getWhenTime());
        assertEquals("立春", february.get(3).getSolarTerm());
        assertEquals("除夕", february.get(8).getHoliday());
        assertEquals("春节", february.get(9).getHoliday());
        assertEquals("情人节", february.get(13).getSolarFestival());
        assertFalse(february.get(1).hasHoliday());
        // A day with no holiday gives null, and hasHoliday is false.
        assertNull(february.get(1).getHoliday());

        // On 21 June 2023 the solar term is reported through getHoliday, and the lunar festival on
        // the next day is reported there too.
        assertEquals("夏至", lunarCalendar.solarToLunar(2023, 6, 21).getHoliday());
        assertEquals("端午节", lunarCalendar.solarToLunar(2023, 6, 22).getHoliday());
        assertEquals("巨蟹座", lunarCalendar.solarToLunar(2023, 6, 22).getConstellation());
    }

    @Test(expected = IllegalArgumentException.class)
    public void dateBeforeTheTableIsRejected() {
        // 30 January 1900 is earlier than the conversion accepts, so it must throw.
        lunarCalendar.solarToLunar(1900, 1, 30);
    }

    /**
     * Joins the month and day names, giving for example 闰四月初一.
     */
    private String name(CalendarInfo info) {
        return info.getLunarMonthName() + info.getLunarDayName();
    }
}
