// Stand-in for Fabric (not served): starts the given kits; the Crashlytics stand-in needs no setup.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static Fabric singleton;
    private final Context context;
    private final Object[] kits;

    private Fabric(Context context, Object[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        singleton = new Fabric(context.getApplicationContext(), kits);
        Log.i("Fabric", "started " + kits.length + " kit(s) for " + context.getPackageName());
        return singleton;
    }
}
