/*
 * Static wrappers over android.util.Log that write only when the level is at least
 * LogConfig.PRIORITY. They return 0 when a message is skipped and Log's return value otherwise.
 * Each message goes through toString, so a null or empty message becomes a fixed placeholder.
 * Three-argument calls with a null throwable fall back to the two-argument form. toPrettyFormat
 * separately indents JSON-looking text and cuts it to LogConfig.MAX_LENGTH.
 */
package io.galvafen.library.util.log;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android 日志工具类
 * 可注入 {@link LogConfig}来自定义定制
 * 防止了使用空异常
 */
public class GLog {

    public static int v(String tag, Object msg) {
        // Log levels rise VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6. With PRIORITY at Log.INFO,
        // v and d return 0 while i, w and e write.
        return (LogConfig.PRIORITY > Log.VERBOSE
                ? 0 : Log.v(tag, toString(msg)));
    }

    public static int v(String tag, Object msg, Throwable tr) {
        if (LogConfig.PRIORITY > Log.VERBOSE) {
            return 0;
        } else {
            return tr == null ? v(tag, msg) : Log.v(tag, toString(msg), tr);
        }
    }

    public static int d(String tag, Object msg) {
        return (LogConfig.PRIORITY > Log.DEBUG
                ? 0 : Log.d(tag, toString(msg)));
    }

    public static int d(String tag, Object msg, Throwable tr) {
        if (LogConfig.PRIORITY > Log.DEBUG) {
            return 0;
        } else {
            return tr == null ? d(tag, msg) : Log.d(tag, toString(msg), tr);
        }
    }

    public static int i(String tag, Object msg) {
        return (LogConfig.PRIORITY > Log.INFO
                ? 0 : Log.i(tag, toString(msg)));
    }

    public static int i(String tag, Object msg, Throwable tr) {
        if (LogConfig.PRIORITY > Log.INFO) {
            return 0;
        } else {
            return tr == null ? i(tag, msg) : Log.i(tag, toString(msg), tr);
        }
    }

    public static int w(String tag, Object msg) {
        return (LogConfig.PRIORITY > Log.WARN
                ? 0 : Log.w(tag, toString(msg)));
    }

    public static int w(String tag, Object msg, Throwable tr) {
        if (LogConfig.PRIORITY > Log.WARN) {
            return 0;
        } else {
            return tr == null ? w(tag, msg) : Log.w(tag, toString(msg), tr);
        }
    }

    public static int e(String tag, Object msg) {
        return (LogConfig.PRIORITY > Log.ERROR
                ? 0 : Log.e(tag, toString(msg)));
    }

    public static int e(String tag, Object msg, Throwable tr) {
        if (LogConfig.PRIORITY > Log.ERROR) {
            return 0;
        } else {
            return tr == null ? e(tag, msg) : Log.e(tag, toString(msg), tr);
        }
    }

    /**
     * 判断对象是否为空，如果是，则返回 Empty/Null log content
     */
    public static String toString(Object msg) {
        // Calls msg.toString(), so an object whose toString returns an empty string also logs the
        // placeholder.
        return msg == null || TextUtils.isEmpty(msg.toString())
                ? "Empty/Null log content" : msg.toString();
    }

    /**
     * 格式化 JSON 字符串，并按最大长度截断
     */
    public static String toPrettyFormat(String json) {
        String message;
        try {
            // Only text starting with {" or [{" is parsed, so "{}", "[1,2]" or JSON with leading
            // spaces passes through unindented. json must be non-null here.
            if (json.startsWith("{\"") && json.endsWith("}")) {
                JSONObject jsonObject = new JSONObject(json);
                message = jsonObject.toString(LogConfig.JSON_INDENT);
            } else if (json.startsWith("[{\"") && json.endsWith("}]")) {
                JSONArray jsonArray = new JSONArray(json);
                message = jsonArray.toString(LogConfig.JSON_INDENT);
            } else {
                message = json;
            }
        } catch (JSONException ignored) {
            // Text that looks like JSON but fails to parse is kept as given.
            message = json;
        }
        // A MAX_LENGTH of zero or less disables the cut. With 4000, a 5000-character result keeps
        // its first 4000 characters.
        if (LogConfig.MAX_LENGTH > 0 && message.length() > LogConfig.MAX_LENGTH) {
            message = message.substring(0, LogConfig.MAX_LENGTH);
        }
        return message;
    }

}
