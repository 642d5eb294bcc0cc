/*
 * Converts the solar date 28 January 2017 with LunarCalendar, saves it through CalendarDao and
 * reads it back by its date key; the test expects the month and day names of the first lunar day
 * of the year.
 */
package io.galvafen.telnetia.dao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.galvafen.telnetia.template.calendar.CalendarInfo;
import io.galvafen.telnetia.template.calendar.LunarCalendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarDaoTest {

    @Test
    public void dayIsSavedAndReadBackOnANewInstall() {
        CalendarDao dao = new CalendarDao();
        dao.saveOrUpdate(new LunarCalendar().solarToLunar(2017, 1, 28));
        CalendarInfo day = dao.getByWhen("2017-01-28");
        assertEquals("正月", day.getLunarMonthName());
        assertEquals("初一", day.getLunarDayName());
    }
}
