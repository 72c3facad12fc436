/*
 * Runs each WorkTask after its delay on one daemon thread named "hk-job", so tasks never overlap
 * and start in order of their due times.
 */
package com.hk.zenvenix.common.job;

import com.hk.zenvenix.common.utils.HKLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued WorkTasks one at a time on the SDK's own background thread, each after its delay.
 */
public class JobService {
    private static final JobService INSTANCE = new JobService();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "hk-job");
            // As a daemon, the thread never keeps the process's JVM alive on its own.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static JobService getInstance() {
        return INSTANCE;
    }

    public void enqueueWork(WorkTask task) {
        enqueueWork(task, 0);
    }

    public void enqueueWork(final WorkTask task, long delayMs) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every task gets what 0 and data null. A RuntimeException is caught and
                    // logged here; otherwise schedule() would keep it inside the discarded future,
                    // unseen.
                    task.doWork(0, null);
                } catch (RuntimeException e) {
                    HKLogger.e("work failed: " + e);
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
