package com.hk.zenvenix.common.job;

/**
 * Work that JobService runs off the main thread.
 */
public interface WorkTask {
    void doWork(int what, Object data);
}
