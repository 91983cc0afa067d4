package com.sydevia.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work one task at a time, in the order it was queued.
 */
public class BaseThreadPool {
    private static BaseThreadPool mInstance;
    private final ExecutorService mSinglePool = Executors.newSingleThreadExecutor();

    public static synchronized BaseThreadPool getInstance() {
        if (mInstance == null) {
            mInstance = new BaseThreadPool();
        }
        return mInstance;
    }

    public void doTaskBySinglePool(Runnable task) {
        mSinglePool.execute(task);
    }

    /** Runs the task at the thread priority given (Thread.MIN_PRIORITY to MAX_PRIORITY). */
    public void doTaskBySinglePool(final Runnable task, final int priority) {
        mSinglePool.execute(new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                int old = current.getPriority();
                current.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                try {
                    task.run();
                } finally {
                    current.setPriority(old);
                }
            }
        });
    }
}
