package com.dorvotia.flavor.app;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.app.BwfExceptionHandler;
import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccountKit;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;

import io.fabric.sdk.android.Fabric;

import org.androidannotations.annotations.EApplication;

/**
 * Sets up the services the screens rely on before any of them starts.
 */
@EApplication
public class ApplicationMain extends Application {

    /**
     * Asked at Facebook login. Albums need user_photos; LoginActivity refuses a login without
     * user_gender.
     */
    public static final String[] FACEBOOK_PERMISSIONS_STRINGS = new String[] {
            "public_profile",
            "user_gender",
            "user_photos",
            "user_friends"
    };

    private static ApplicationMain sInstance;

    public static ApplicationMain getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        Fabric.with(this, new Crashlytics());
        // Crashes on the main thread are logged to Crashlytics, then passed to the platform handler.
        Thread.setDefaultUncaughtExceptionHandler(new BwfExceptionHandler(
                Thread.getDefaultUncaughtExceptionHandler(), (thread, e) -> Crashlytics.logException(e)));

        InternetAvailabilityChecker.init(this);

        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
        AccountKit.initialize(this);

        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), null, this);
        AppsFlyerLib.getInstance().startTracking(this);
    }
}
