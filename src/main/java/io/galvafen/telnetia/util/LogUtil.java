/*
 * Thin wrappers over GLog: the one-argument calls use the fixed tag "telnetia", and the
 * two-argument calls pass the caller's tag through.
 */
package io.galvafen.telnetia.util;

import io.galvafen.library.util.log.GLog;

/**
 * 日志工具，不带tag时使用默认tag
 */
public class LogUtil {

    private static final String TAG = "telnetia";

    public static void v(String msg) {
        GLog.v(TAG, msg);
    }

    public static void d(String msg) {
        GLog.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        GLog.d(tag, msg);
    }

    public static void i(String msg) {
        GLog.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        GLog.i(tag, msg);
    }

    public static void e(String msg) {
        GLog.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        GLog.e(tag, msg);
    }
}
