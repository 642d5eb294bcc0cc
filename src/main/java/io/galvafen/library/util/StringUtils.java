/*
 * Null-safe string checks, plus a check of mainland China mobile numbers against a precompiled
 * pattern.
 */
package io.galvafen.library.util;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 中国大陆手机号: 1开头, 第二位3/4/5/7/8/9, 共11位数字
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[345789]\\d{9}$");

    /**
     * null 或长度为0
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 每一个都不为 null 且长度不为0
     */
    public static boolean isNotEmpty(CharSequence... strs) {
        // With no arguments the loop does not run and the result is true.
        for (CharSequence str : strs) {
            if (isEmpty(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 比较两个字符串, 可传 null; 两个都为 null 时相等
     */
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * 手机号验证
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        // matches() requires the whole string to fit the pattern, so spaces, a "+86" prefix or a
        // twelfth digit all give false.
        return phoneNumber != null && PHONE_NUMBER.matcher(phoneNumber).matches();
    }
}
