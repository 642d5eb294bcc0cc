/*
 * Times code between start and end calls, keyed by tag, in a concurrent map so several threads can
 * time their own tags at once.
 */
package io.galvafen.library.util;

import io.galvafen.library.util.log.GLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 耗时统计: start(tag) 记下开始时间, end(tag) 输出经过的毫秒数
 */
public class Benchmark {
    private static final String TAG = "Benchmark";
    private static final Map<String, Long> START_TIMES = new ConcurrentHashMap<String, Long>();

    public static void start(String tag) {
        START_TIMES.put(tag, System.nanoTime());
    }

    public static void end(String tag) {
        Long start = START_TIMES.remove(tag);
        if (start == null) {
            GLog.w(TAG, tag + " was not started");
            return;
        }
        // Dividing the nanoTime difference by 1,000,000 truncates to whole milliseconds, so
        // 2,999,999 ns is logged as 2ms.
        GLog.d(TAG, tag + " cost " + (System.nanoTime() - start) / 1000000 + "ms");
    }
}
