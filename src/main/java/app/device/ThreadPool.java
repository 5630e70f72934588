/*
 * A shared executor for background tasks with five core threads. It grows to 200 threads only
 * after its 1024-slot queue is full, and AbortPolicy throws RejectedExecutionException when both
 * are exhausted. A keep-alive of 0 lets threads beyond the core five end as soon as they are idle.
 * Threads come from NamedThreadFactory as non-daemon, normal-priority threads.
 */
package app.device;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
    public static final Executor executor = new ThreadPoolExecutor(5, 200, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(1024), new NamedThreadFactory(Thread.NORM_PRIORITY), new ThreadPoolExecutor.AbortPolicy());

    private static class NamedThreadFactory implements ThreadFactory{

        /**
         * poolNumber is static, so each factory gets a distinct number. For example, the first
         * factory is "common-1" and its threads are "common-1-thread-1", "common-1-thread-2", and
         * so on.
         */
        static final AtomicInteger poolNumber = new AtomicInteger(1);
        final ThreadGroup group;
        final AtomicInteger threadNumber = new AtomicInteger(1);
        final String namePrefix;
        final int priority;

        NamedThreadFactory(int priority) {
            this(priority, null);
        }

        NamedThreadFactory(int priority, String namePrefix) {
            this.priority = priority;
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when there is one, otherwise the group of
            // the thread that builds the factory.
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            if(null == namePrefix){
                namePrefix = "common";
            }
            this.namePrefix = namePrefix + "-" +
                    poolNumber.getAndIncrement();
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = null;
            try {
                thread = new Thread(group, r,
                        namePrefix + "-thread-" + threadNumber.getAndIncrement(), 0);
                // New threads inherit daemon status from the creating thread, so this resets them
                // to non-daemon.
                if (thread.isDaemon())
                    thread.setDaemon(false);
                thread.setPriority(priority);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return thread;
        }
    }
}
