package io.galvafen.library.util.date;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期基类
 * A java.util.Date with text forms. Patterns are SimpleDateFormat patterns in the default time
 * zone; text outside ASCII letters, such as 年月日, is kept as is.
 */
public class BaseDate extends java.util.Date {
    static final String DATE_PATTERN = "yyyy-MM-dd";

    public BaseDate() {
        super();
    }

    public BaseDate(long time) {
        super(time);
    }

    /**
     * The day as yyyy-MM-dd, e.g. 2017-03-01.
     */
    public String toDate() {
        return toFormat(DATE_PATTERN);
    }

    public String toFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(this);
    }
}
