/*
 * Thread pool of eight worker threads fed by an unbounded queue, with a factory whose threads drop
 * themselves to background priority before running their task. The thread count can only be
 * changed through the private setThreadCount.
 */
package com.dorvotia.common.picasso;

import android.net.NetworkInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BwfExecutorService extends ThreadPoolExecutor
{

    /**
     * Used for both core and maximum size, so the pool stays at eight threads.
     */
    private static final int DEFAULT_THREAD_COUNT = 8;


    public BwfExecutorService()
    {
        // With an unbounded LinkedBlockingQueue extra tasks wait in the queue instead of starting
        // threads beyond the core size, and the zero keep-alive has no effect while core threads
        // are not allowed to time out.
        super(DEFAULT_THREAD_COUNT, DEFAULT_THREAD_COUNT, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new PicassoThreadFactory());
    }

    /**
     * Keeps core and maximum size equal, so the pool stays fixed at whatever count is passed.
     */
    private void setThreadCount(int threadCount)
    {
        setCorePoolSize(threadCount);
        setMaximumPoolSize(threadCount);
    }

    void adjustThreadCount(NetworkInfo info)
    {
    }

    private static class PicassoThread extends Thread
    {

        public PicassoThread(Runnable runnable)
        {
            super(runnable);
        }

        @Override
        public void run()
        {
            // android.os.Process.setThreadPriority acts on the calling thread, so it must run here
            // on the worker itself rather than in the constructor, which runs on the thread that
            // creates it.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }

    }

    /**
     * Hands the pool a PicassoThread for each Runnable it needs to run.
     */
    public static class PicassoThreadFactory implements ThreadFactory
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            return new PicassoThread(runnable);
        }
    }

}
