/*
 * Shares one fixed-size thread pool across the app through an eagerly created singleton, and
 * executeTask queues a Runnable onto it.
 */
package com.solsarex.smart_platform.print;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: 多线程管理类
 */

public class ThreadPoolManager {
    private static final ThreadPoolManager manager = new ThreadPoolManager();
    private ExecutorService service;

    private ThreadPoolManager() {
        // Twenty threads per processor, so 80 on a four-core device; extra tasks wait in the
        // pool's queue.
        service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 20);
    }

    public static ThreadPoolManager getInstance() {
        return manager;
    }

    public void executeTask(Runnable r) {
        service.execute(r);
    }

}
