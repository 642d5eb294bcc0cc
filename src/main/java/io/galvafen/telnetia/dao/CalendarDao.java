/*
 * Stores one row of calendar details per when_time key in t_calendar and maps it to and from
 * CalendarInfo. saveOrUpdate writes a row, getByWhen reads one day back, and getListInYear reads a
 * one-year window starting today. Both readers share loadByCursor, which depends on the column
 * order fixed by CREATE_TABLE_SQL.
 */
package io.galvafen.telnetia.dao;

import android.content.ContentValues;
import android.database.Cursor;

import io.galvafen.telnetia.template.calendar.CalendarInfo;
import io.galvafen.library.util.date.Date;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class CalendarDao extends BaseDao {
    public static final String mTableName = "t_calendar";
    /**
     * when_time is the primary key, so each key holds at most one row. The three extras columns
     * are created here, but this class never writes or reads them.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + mTableName + " ( when_time VARCHAR PRIMARY KEY, year VARCHAR, month VARCHAR, lunar VARCHAR, lunar_year VARCHAR, lunar_month INTEGER, lunar_day INTEGER, lunar_zodiac VARCHAR, leap_month INTEGER, week VARCHAR, constellation VARCHAR, solar_term VARCHAR, holiday VARCHAR, extras_data VARCHAR, extras_1 VARCHAR, extras_2 VARCHAR)";

    public CalendarDao() {
        super(mTableName);
    }

    /**
     * cursor --> model
     *
     * @param cursor
     * @return
     */
    private CalendarInfo loadByCursor(Cursor cursor) {
        // Columns are read by position, so this relies on "select *" returning them in
        // CREATE_TABLE_SQL order. Indices 0 to 12 run from when_time to holiday, and the extras
        // columns after them are skipped.
        int columnIndex = 0;
        CalendarInfo calendarInfo = new CalendarInfo();
        calendarInfo.setWhenTime(cursor.getString(columnIndex++));
        calendarInfo.setLunarYearName(cursor.getString(columnIndex++));
        calendarInfo.setLunarMonthName(cursor.getString(columnIndex++));
        calendarInfo.setLunarDayName(cursor.getString(columnIndex++));
        calendarInfo.setGanZhiYear(cursor.getString(columnIndex++));
        calendarInfo.setLunarMonth(cursor.getInt(columnIndex++));
        calendarInfo.setLunarDay(cursor.getInt(columnIndex++));
        calendarInfo.setLunarZodiac(cursor.getString(columnIndex++));
        calendarInfo.setLeapMonth(cursor.getInt(columnIndex++));
        calendarInfo.setWeekName(cursor.getString(columnIndex++));
        calendarInfo.setConstellation(cursor.getString(columnIndex++));
        calendarInfo.setSolarTerm(cursor.getString(columnIndex++));
        // The last read uses index 12, the holiday column, without incrementing the index.
        calendarInfo.setSolarFestival(cursor.getString(columnIndex));
        return calendarInfo;
    }

    /**
     * 保存节日
     *
     * @param calendarInfo
     * @return
     */
    public long saveOrUpdate(CalendarInfo calendarInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("when_time", calendarInfo.getWhenTime());
        contentValues.put("year", calendarInfo.getLunarYearName());
        contentValues.put("month", calendarInfo.getLunarMonthName());
        contentValues.put("lunar", calendarInfo.getLunarDayName());
        contentValues.put("lunar_year", calendarInfo.getGanZhiYear());
        contentValues.put("lunar_month", calendarInfo.getLunarMonth());
        contentValues.put("lunar_day", calendarInfo.getLunarDay());
        contentValues.put("lunar_zodiac", calendarInfo.getLunarZodiac());
        contentValues.put("leap_month", calendarInfo.getLeapMonth());
        contentValues.put("week", calendarInfo.getWeekName());
        contentValues.put("constellation", calendarInfo.getConstellation());
        contentValues.put("solar_term", calendarInfo.getSolarTerm());
        contentValues.put("holiday", calendarInfo.getSolarFestival());
        // A -1 from insert is taken to mean the when_time key is already present. The same values
        // are then written over the existing row matched by that key.
        long result = insert(contentValues);
        if (result == -1)
            result = update(contentValues, "when_time=?", calendarInfo.getWhenTime());
        return result;
    }

    /**
     * 获得节日
     *
     * @param when
     * @return
     */
    public CalendarInfo getByWhen(String when) {
        Cursor cursor = query("select * from " + mTableName + " where when_time=?", when);
        CalendarInfo calendarInfo = null;
        // At most one row can match because when_time is the primary key; when none matches, null
        // is returned.
        if (cursor.moveToNext())
            calendarInfo = loadByCursor(cursor);
        cursor.close();
        return calendarInfo;
    }

    /**
     * 获得一年的信息表
     *
     * @return
     */
    public List<CalendarInfo> getListInYear() {
        List<CalendarInfo> listFest = new LinkedList<CalendarInfo>();
        Calendar calendar = Calendar.getInstance();
        Date today = new Date(calendar.getTime());
        // The window runs from today to the same day one year later, inclusive at both ends.
        calendar.add(Calendar.YEAR, 1);
        // Both sides of the comparison go through SQLite's date(), so when_time must be in a form
        // date() understands. Values it cannot parse become NULL and never match.
        Cursor cursor = query("select * from " + mTableName + " where date(when_time)>=? and date(when_time)<=?", today.toDate(), new Date(calendar.getTime()).toDate());
        while (cursor.moveToNext())
            listFest.add(loadByCursor(cursor));
        cursor.close();

        return listFest;
    }
}
