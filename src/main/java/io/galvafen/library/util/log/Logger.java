/*
 * Wraps GLog with one tag fixed at construction, so each call passes only the message and, for
 * every level but info, an optional Throwable; level filtering and formatting are left to GLog.
 */
package io.galvafen.library.util.log;

/**
 * 日志
 * Writes through GLog under a fixed tag.
 */
public class Logger {
    /**
     * LoggerFactory fills this with a class's simple name or a given tag, and it never changes
     * afterwards.
     */
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void v(Object msg) {
        GLog.v(tag, msg);
    }

    public void v(Object msg, Throwable tr) {
        GLog.v(tag, msg, tr);
    }

    public void d(Object msg) {
        GLog.d(tag, msg);
    }

    public void d(Object msg, Throwable tr) {
        GLog.d(tag, msg, tr);
    }

    public void i(Object msg) {
        GLog.i(tag, msg);
    }

    public void w(Object msg) {
        GLog.w(tag, msg);
    }

    public void w(Object msg, Throwable tr) {
        GLog.w(tag, msg, tr);
    }

    public void e(Object msg) {
        GLog.e(tag, msg);
    }

    public void e(Object msg, Throwable tr) {
        GLog.e(tag, msg, tr);
    }
}
