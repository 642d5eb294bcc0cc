/*
 * Maps months to English names: getEnName takes a zero-based index, and getEnMonth takes a one- or
 * two-digit month string, drops a leading zero and passes the one-based value minus one to
 * getEnName.
 */
package io.galvafen.telnetia.entity;

import io.galvafen.library.util.StringUtils;

public enum MouthType {
    Jan(0, "January"), Feb(1, "February"), Mar(2, "March"),
    Apr(3, "April"), May(4, "May"), Jun(5, "June"),
    Jul(6, "July"), Aug(7, "August"), Sep(8, "September"),
    Oct(9, "October"), Nov(10, "November"), Dec(11, "December");

    private int number;
    private String enName;

    private MouthType(int number, String enName) {
        this.number = number;
        this.enName = enName;
    }


    /**
     * Returns null for any index outside 0 to 11, e.g. getEnName(12).
     */
    public static String getEnName(int index) {
        switch (index) {
            case 0:
                return Jan.enName;

            case 1:
                return Feb.enName;

            case 2:
                return Mar.enName;

            case 3:
                return Apr.enName;

            case 4:
                return May.enName;

            case 5:
                return Jun.enName;

            case 6:
                return Jul.enName;

            case 7:
                return Aug.enName;

            case 8:
                return Sep.enName;

            case 9:
                return Oct.enName;

            case 10:
                return Nov.enName;

            case 11:
                return Dec.enName;
        }
        return null;
    }

    public static String getEnMonth(String monthNumber) {
        int number;
        // For "07", substring(1, 2) gives "7", so July; an empty string throws
        // StringIndexOutOfBoundsException here, and a non-numeric one throws NumberFormatException
        // below.
        if (StringUtils.equals(monthNumber.substring(0, 1), "0")) {
            number = Integer.valueOf(monthNumber.substring(1, 2));
        } else {
            number = Integer.valueOf(monthNumber);
        }
        // Month "12" gives index 11, December; "13" or "00" falls outside the switch and gives
        // null.
        return getEnName(number - 1);
    }

    @Override
    public String toString() {
        return "MouthType{" +
                "number=" + number +
                ", enName='" + enName + '\'' +
                '}';
    }
}
