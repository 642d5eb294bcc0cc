package io.galvafen.library.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期（年月日）
 */
public class Date extends BaseDate {

    public Date(java.util.Date date) {
        super(date.getTime());
    }

    /**
     * Parses yyyy-MM-dd (a one-digit month or day also reads, e.g. 2017-3-01); null when the text
     * does not parse.
     */
    public static Date parseFor(String string) {
        try {
            return new Date(new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(string));
        } catch (ParseException e) {
            return null;
        }
    }
}
