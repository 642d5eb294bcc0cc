/*
 * Lists the seven days, each with a number from 0 for Sun to 6 for Sat, a full English name and a
 * three-letter label. Each constant is a single shared instance, so the public setters change that
 * constant for the whole program. The static getDayOfWeekEn(int) picks the label through a fixed
 * switch rather than the stored numbers, so changing a number with setNumber does not change what
 * it returns.
 */
package io.galvafen.telnetia.entity;

/**
 * DayType Enum
 */

public enum DayType {
    Sun(0, "Sunday", "SUN"), Mon(1, "Monday", "MON"),
    Tus(2, "Tuesday", "TUS"), Wed(3, "Wednesday", "WED"),
    Thu(4, "Thursday", "THU"), Fri(5, "Friday", "FRI"),
    Sat(6, "Saturday", "SAT");

    private int number;

    private String dayOfWeekEn;

    private String dayOfWeekEnShort;

    DayType(int number, String dayOfWeekEn, String dayOfWeekEnShort) {
        this.number = number;
        this.dayOfWeekEn = dayOfWeekEn;
        this.dayOfWeekEnShort = dayOfWeekEnShort;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getDayOfWeekEn() {
        return dayOfWeekEn;
    }

    public void setDayOfWeekEn(String dayOfWeekEn) {
        this.dayOfWeekEn = dayOfWeekEn;
    }

    public String getDayOfWeekEnShort() {
        return dayOfWeekEnShort;
    }

    public void setDayOfWeekEnShort(String dayOfWeekEnShort) {
        this.dayOfWeekEnShort = dayOfWeekEnShort;
    }

    /**
     * Returns the short label, not the full name. For example, 2 gives "TUS" and 6 gives "SAT".
     * Any value outside 0 to 6, such as 7 or -1, matches no case and returns null, so callers must
     * check for null.
     */
    public static String getDayOfWeekEn(int number) {
        switch (number) {
            case 0:
                return DayType.Sun.getDayOfWeekEnShort();
            case 1:
                return DayType.Mon.getDayOfWeekEnShort();
            case 2:
                return DayType.Tus.getDayOfWeekEnShort();
            case 3:
                return DayType.Wed.getDayOfWeekEnShort();
            case 4:
                return DayType.Thu.getDayOfWeekEnShort();
            case 5:
                return DayType.Fri.getDayOfWeekEnShort();
            case 6:
                return DayType.Sat.getDayOfWeekEnShort();
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints the number and the full name only; the short label is left out.
        return "DayType{" + "number=" + number + ", dayOfWeekEn='" + dayOfWeekEn + '\'' + '}';
    }
}
