package com.dorvotia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dorvotia.flavor.app.ApplicationMain_;

/** The app's Application as Android installs it: the manifest's normal permissions are granted before it starts. */
public class InstalledApp extends ApplicationMain_ {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
