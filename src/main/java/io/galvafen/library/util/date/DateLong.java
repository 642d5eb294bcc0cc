package io.galvafen.library.util.date;

/**
 * 时间戳日期
 * A date read from a unix timestamp by DateLongFormatter.
 */
public class DateLong extends BaseDate {

    public DateLong(long time) {
        super(time);
    }
}
