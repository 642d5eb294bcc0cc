/*
 * A thread pool that takes waiting tasks in priority order instead of arrival order. Both
 * newTaskFor overrides wrap each submitted Callable or Runnable in a PriorityTask. The priority
 * comes from the Important interface when the submitted object implements it, and is 0 otherwise.
 * The shared PriorityBlockingQueue orders entries through PriorityTaskComparator, which defers to
 * PriorityTask.compareTo, so the highest priority waiting task runs next. Every constructor builds
 * the same queue and keeps idle threads above the core size alive for 60 seconds.
 */
package io.galvafen.telnetia.ui.executor;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor extends ThreadPoolExecutor {
    public PriorityExecutor(int corePoolSize) {
        // PriorityBlockingQueue is unbounded and never reports full, so once the core threads are
        // busy, new tasks wait in it and are ordered there; 11 is only its starting capacity.
        super(corePoolSize, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()));
    }

    public PriorityExecutor(int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()),
                threadFactory);
    }

    public PriorityExecutor(int corePoolSize, RejectedExecutionHandler handler) {
        super(corePoolSize, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()),
                handler);
    }

    public PriorityExecutor(int corePoolSize, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()),
                threadFactory, handler
        );
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // Tasks that do not implement Important get priority 0, so a task with a negative priority
        // runs after them and one with a positive priority runs before them.
        if (callable instanceof Important) {
            return new PriorityTask<T>(((Important) callable).getPriority(), callable);
        } else {
            return new PriorityTask<T>(0, callable);
        }
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        if (runnable instanceof Important) {
            return new PriorityTask<T>(((Important) runnable).getPriority(), runnable, value);
        } else {
            return new PriorityTask<T>(0, runnable, value);
        }
    }

    public interface Important {
        long getPriority();
    }

    private static class PriorityTaskComparator implements Comparator<Runnable> {
        @SuppressWarnings("unchecked")
        @Override
        public int compare(Runnable left, Runnable right) {
            // Only PriorityTask entries are expected in the queue; these casts hand the comparison
            // to PriorityTask.compareTo.
            PriorityTask<Object> leftPriorityTask = (PriorityTask<Object>) left;
            PriorityTask<Object> rightPriorityTask = (PriorityTask<Object>) right;
            return leftPriorityTask.compareTo(rightPriorityTask);
        }
    }

    private final static class PriorityTask<T> extends FutureTask<T> implements Comparable<PriorityTask<T>> {
        private final long priority;

        public PriorityTask(long priority, Callable<T> tCallable) {
            super(tCallable);
            this.priority = priority;
        }

        public PriorityTask(long priority, Runnable runnable, T result) {
            super(runnable, result);
            this.priority = priority;
        }

        /**
         * Example: with this.priority 5 and another.priority 2, result is -3, so -1 is returned
         * and this task leaves the queue first; equal priorities return 0 and leave their order to
         * the queue.
         */
        @Override
        public int compareTo(PriorityTask<T> another) {
            // higher priority sorts first
            long result = another.priority - this.priority;
            // The long difference is reduced to its sign because compareTo must return an int.
            return 0 == result ? 0 : (0 > result ? -1 : 1);
        }
    }
}
