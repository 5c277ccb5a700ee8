/*
 * Thread pool that runs DownloadSingleTask runnables. The caller picks the sizes and queue, and a
 * running task pauses when its worker thread is interrupted.
 */
package com.mibeto.download.execute;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool that runs the download tasks.
 */
public class DownloadExecutor extends ThreadPoolExecutor {

    public DownloadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public void executeTask(DownloadSingleTask task) {
        execute(task);
    }
}
