package io.galvafen.library.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期时间
 * toDateTime() and parseFor() use yyyy-MM-dd HH:mm:ss, the form stored in the database.
 */
public class DateTime extends BaseDate {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Now.
     */
    public DateTime() {
        super();
    }

    public DateTime(long time) {
        super(time);
    }

    public DateTime(java.util.Date date) {
        super(date.getTime());
    }

    public String toDateTime() {
        return toFormat(DATE_TIME_PATTERN);
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss; null when the text does not parse.
     */
    public static DateTime parseFor(String string) {
        return parse(string, DATE_TIME_PATTERN);
    }

    /**
     * Parses the short form yyyy-MM-dd (midnight of that day); null when the text does not parse.
     */
    public static DateTime shortParseFor(String string) {
        return parse(string, DATE_PATTERN);
    }

    private static DateTime parse(String string, String pattern) {
        try {
            return new DateTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(string));
        } catch (ParseException e) {
            return null;
        }
    }
}
