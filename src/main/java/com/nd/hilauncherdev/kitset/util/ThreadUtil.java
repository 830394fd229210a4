/*
 * Queues background work on one static single-thread executor shared by every caller, so queued
 * tasks never run in parallel.
 */
package com.nd.hilauncherdev.kitset.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Runs the task on one shared background thread, after every task queued before it.
     */
    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
