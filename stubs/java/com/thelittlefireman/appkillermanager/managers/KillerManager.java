// Stand-in for AppKillerManager's KillerManager (not served): opens the system's battery
// optimisation settings so the user can exempt the app.
package com.thelittlefireman.appkillermanager.managers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class KillerManager {
    public static void doActionPowerSaving(Context context) {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("KillerManager", "no power saving settings screen", e);
        }
    }
}
