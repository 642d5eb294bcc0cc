package io.galvafen.library.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 定时器: 任务在主线程执行, 以传入的 Runnable 作为标识, killTimer 传同一个 Runnable 即停止
 */
public class TimerUtil {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<Runnable, Runnable> TIMERS = new ConcurrentHashMap<Runnable, Runnable>();

    /**
     * delay 毫秒后执行一次
     */
    public static void setTimeout(final Runnable task, long delay) {
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                TIMERS.remove(task);
                task.run();
            }
        };
        schedule(task, timer, delay);
    }

    /**
     * delay 毫秒后第一次执行, 之后每 period 毫秒执行一次, 直到 killTimer
     */
    public static void setInterval(final Runnable task, long delay, final long period) {
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                // Scheduled again before running, so a killTimer call inside the task stops it.
                HANDLER.postDelayed(this, period);
                task.run();
            }
        };
        schedule(task, timer, delay);
    }

    /**
     * 停止 setTimeout/setInterval 启动的任务
     */
    public static void killTimer(Runnable task) {
        Runnable timer = TIMERS.remove(task);
        if (timer != null) {
            HANDLER.removeCallbacks(timer);
        }
    }

    private static void schedule(Runnable task, Runnable timer, long delay) {
        killTimer(task);
        TIMERS.put(task, timer);
        HANDLER.postDelayed(timer, delay);
    }
}
