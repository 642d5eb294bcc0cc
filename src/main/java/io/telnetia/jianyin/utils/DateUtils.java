/*
 * Dates are kept as yyyy-MM-dd strings in China locale; IsToday compares a stored one with today's
 * string from getTime.
 */
package io.telnetia.jianyin.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：日期按 yyyy-MM-dd 存取
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd";

    /**
     * 是否是今天；空字符串（从未记录）不是今天
     */
    public static boolean IsToday(String day) throws ParseException {
        if (TextUtils.isEmpty(day)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
        // Parsing then formatting again normalises the input, so a form without leading zeros
        // still matches today's string; text that cannot be parsed throws ParseException.
        return format.format(format.parse(day)).equals(getTime());
    }

    /**
     * 今天的日期
     */
    public static String getTime() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
    }
}
