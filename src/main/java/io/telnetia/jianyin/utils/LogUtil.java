/*
 * Debug logging entry point that forwards tag and message to GLog.d.
 */
package io.telnetia.jianyin.utils;

import io.galvafen.library.util.log.GLog;

/**
 * 日志工具
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        GLog.d(tag, msg);
    }
}
