package com.dorvotia.common.app;

/**
 * Chains two handlers: logging first, then the platform default. Exceptions on threads not named
 * "main" reach neither handler.
 */
public class BwfExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler androidUEH;
    /**
     * Must be non-null. It is called for every uncaught exception on the main thread.
     */
    private final Thread.UncaughtExceptionHandler loggingUEH;

    public BwfExceptionHandler(Thread.UncaughtExceptionHandler androidUEH,Thread.UncaughtExceptionHandler loggingUEH) {
        this.androidUEH = androidUEH;
        this.loggingUEH = loggingUEH;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {


        // only handle uncaught exceptions on main thread.
        if (t.getName().equals("main")) {
            // first run our exception handling / logging
            loggingUEH.uncaughtException(t, e);

            // then pass through to the android default
            androidUEH.uncaughtException(t, e);
        }
    }
}
