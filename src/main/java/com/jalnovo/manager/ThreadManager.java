/*
 * Holds one process-wide pool of three threads. Both getters return the same executor, so any
 * tasks beyond three wait in its queue.
 */
package com.jalnovo.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务共用的线程池
 */
public class ThreadManager {
    private static ExecutorService pool = Executors.newFixedThreadPool(3);

    public static ExecutorService getPoolProxy() {
        return pool;
    }

    public static ExecutorService getInstance() {
        return pool;
    }
}
