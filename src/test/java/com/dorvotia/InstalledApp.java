package com.dorvotia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dorvotia.flavor.app.ApplicationMain_;

/**
 * The app's Application as Android installs it: the manifest's normal permissions are granted before it starts, and
 * location too, as a user who allowed it before (the system's permission screen is not part of the app).
 */
public class InstalledApp extends ApplicationMain_ {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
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
