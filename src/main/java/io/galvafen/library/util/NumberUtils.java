/*
 * Parses strings into numbers, returning defaults instead of throwing, and formats amounts for
 * display.
 */
package io.galvafen.library.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 数字工具类
 */
public class NumberUtils {

    public static int toInt(String str) {
        return toInt(str, 0);
    }

    /**
     * 字符串转 int, null 或不是整数时返回 defaultValue
     */
    public static int toInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            // Surrounding whitespace is trimmed, so " 42 " gives 42. A string such as "4.2", or a
            // value outside the int range, falls back to defaultValue.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 字符串转 float, null 或不是数字时返回 0
     */
    public static float toFloat(String str) {
        if (str == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * 金额显示: 最多两位小数, 去掉末尾的0, 如 25.0 -> "25", 2.5 -> "2.5", 0.125 -> "0.13"
     */
    public static String toPretty(double number) {
        DecimalFormat format = new DecimalFormat("0.##");
        // HALF_UP replaces DecimalFormat's default HALF_EVEN, so 0.125 becomes "0.13" rather than
        // "0.12".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }
}
