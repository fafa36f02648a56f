package com.dorvotia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dorvotia.flavor.app.ApplicationMain_;

/** The app's Application as Android installs it: the manifest's normal permissions are granted before it starts. */
public class InstalledApp extends ApplicationMain_ {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        androidRetrofit();
        super.onCreate();
    }

    /** Retrofit takes the VM for Android (callbacks on the main thread) only when java.vm.name says Dalvik. */
    private static void androidRetrofit() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
