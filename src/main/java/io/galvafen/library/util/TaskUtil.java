/*
 * Runs background work on one shared cached thread pool, which creates threads as needed and
 * reuses idle ones.
 */
package io.galvafen.library.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 后台任务: 在线程池中执行耗时操作
 */
public class TaskUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 提交任务, 返回的 Future 可用来取消
     */
    public static Future<?> submit(Runnable task) {
        return EXECUTOR.submit(task);
    }

    /**
     * 提交任务, 不关心结果
     */
    public static void submits(Runnable task) {
        // execute returns no Future, so an exception thrown by the task goes to the worker
        // thread's uncaught exception handler.
        EXECUTOR.execute(task);
    }
}
