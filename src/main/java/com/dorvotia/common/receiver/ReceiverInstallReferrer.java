package com.dorvotia.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.SingleInstallBroadcastReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * Class that handles receiving of install referrer broadcasts.
 * Receives broadcast and passes the referrer to Google
 * Analytics & AppsFlyer.
 */
public class ReceiverInstallReferrer extends BroadcastReceiver {

    private static final String TAG = ReceiverInstallReferrer.class.getSimpleName();

    /**
     * The same Intent goes to both receivers in turn. If the Google Analytics receiver throws, the
     * AppsFlyer receiver is never called.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Attribute install to Google Analytics
        new CampaignTrackingReceiver().onReceive(context, intent);

        // Attribute install to AppsFlyer
        new SingleInstallBroadcastReceiver().onReceive(context, intent);
    }
}
