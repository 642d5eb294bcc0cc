package io.galvafen.library.util.log;

import android.util.Log;

/**
 * GLog 配置
 * Settings read by GLog; an app may change them at start-up.
 */
public class LogConfig {
    /**
     * Lowest android.util.Log priority that is written.
     */
    public static int PRIORITY = Log.VERBOSE;
    /**
     * Indent used by GLog.toPrettyFormat.
     */
    public static int JSON_INDENT = 4;
    /**
     * Longest text GLog.toPrettyFormat keeps; 0 or less keeps everything.
     */
    public static int MAX_LENGTH = 4000;
}
