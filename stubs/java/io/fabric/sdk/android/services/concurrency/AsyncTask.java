// Stand-in for Fabric's io.fabric.sdk.android.services.concurrency.AsyncTask (not served):
// execute(Runnable) runs the work on a background executor.
package io.fabric.sdk.android.services.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "fabric-async");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
