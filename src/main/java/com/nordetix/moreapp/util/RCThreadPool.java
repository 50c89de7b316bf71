/*
 * Runs submitted Runnables on three worker threads, through one lazily made instance shared by the
 * whole process.
 */
package com.nordetix.moreapp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work.
 */
public class RCThreadPool {
    private static RCThreadPool sInstance;
    /**
     * Tasks beyond the three that are running wait in the executor's unbounded queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    public static synchronized RCThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new RCThreadPool();
        }
        return sInstance;
    }

    public void addTask(Runnable task) {
        mExecutor.execute(task);
    }
}
