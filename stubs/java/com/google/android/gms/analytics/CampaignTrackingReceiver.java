// Stand-in for Google Analytics' CampaignTrackingReceiver (play-services-analytics-impl is not served):
// keeps the install referrer that the broadcast carries.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences("ga_campaign", Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
        }
    }
}
