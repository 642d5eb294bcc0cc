/*
 * Debounces calls to System.gc on the main thread: each call cancels the pending request and
 * schedules a new one a second later, so a burst of calls runs gc once, a second after the last
 * call.
 */
package io.galvafen.telnetia.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 内存回收
 */
public class RecycleUtil {
    /**
     * 延迟的时间，期间再次请求只回收一次
     */
    private static final long GC_DELAY = 1000;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static final Runnable GC_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            System.gc();
        }
    };

    /**
     * 稍后提醒系统回收内存
     */
    public static void delayedSystemGC() {
        HANDLER.removeCallbacks(GC_RUNNABLE);
        HANDLER.postDelayed(GC_RUNNABLE, GC_DELAY);
    }
}
