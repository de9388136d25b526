/*
 * Supplies the platform default thread factory, sized scheduled pools and name-wrapping factories,
 * plus a shared empty int array.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public abstract class ThreadPools {

    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final ThreadFactory DEFAULT_THREAD_FACTORY;

    static {
        ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();
        // getClass acts as a null check here: a null factory throws NullPointerException.
        defaultThreadFactory.getClass();
        DEFAULT_THREAD_FACTORY = defaultThreadFactory;
    }

    public static ScheduledExecutorService newScheduledPool(PoolThreadFactory factory, int corePoolSize) {
        // A pool size of 0 or less logs an error naming the size and returns null instead of
        // throwing, so callers must check for null.
        if (corePoolSize > 0) {
            ScheduledExecutorService service = Executors.newScheduledThreadPool(corePoolSize, factory);
            service.getClass();
            return service;
        } else {
            Logs.error(CommonUtils.concatWithInt(corePoolSize, "Threads (", ") must be > 0"));
            return null;
        }
    }

    public static NamingThreadFactory createNamedFactory(ThreadFactory threadFactory, String name) {
        // A null factory throws NullPointerException at once. The wrapper receives the name and a
        // counter that starts at 0.
        threadFactory.getClass();
        SharedCounter counter = TypeUtils.newCounter(0);
        return new NamingThreadFactory(threadFactory, name, counter);
    }
}
