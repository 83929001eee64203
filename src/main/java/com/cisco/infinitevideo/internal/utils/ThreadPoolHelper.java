/*
 * Holds one scheduled pool of four threads, created when the class loads. Every caller shares the
 * same executor.
 */
package com.cisco.infinitevideo.internal.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The background threads of the library: back-end requests and timers.
 */
public class ThreadPoolHelper
{
    private static final ScheduledExecutorService sExecutor = Executors.newScheduledThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "oms-worker");
            // Daemon threads do not keep the process alive, so pending tasks are dropped at exit.
            t.setDaemon(true);
            return t;
        }
    });

    public static ScheduledExecutorService getScheduledExecutor()
    {
        return sExecutor;
    }
}
