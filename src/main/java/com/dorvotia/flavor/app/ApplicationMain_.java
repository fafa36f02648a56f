package com.dorvotia.flavor.app;

/**
 * Keeps the running application for the injected fields of the other generated classes.
 */
public class ApplicationMain_
    extends ApplicationMain
{
    private static ApplicationMain INSTANCE_;

    public static ApplicationMain getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
    }

}
