/*
 * Holds a single thread pool for the whole process. The pool is created when the class loads. It
 * starts threads on demand and reuses idle ones. Every caller of getInstance shares it.
 */
package com.misatix.displayinfo.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static ThreadPool threadPool = new ThreadPool();
    private ExecutorService executorService;

    public static ThreadPool getInstance() {
        return threadPool;
    }

    private ThreadPool() {
        executorService = Executors.newCachedThreadPool();
    }

    public ExecutorService getThreadPool() {
        return executorService;
    }

}
