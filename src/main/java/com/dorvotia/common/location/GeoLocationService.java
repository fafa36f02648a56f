/*
 * A started service that gets one device location from the fused provider of Google Play services
 * and hands it to FetchAddressIntentService for geocoding. onCreate builds the client, and each
 * start command stores the ResultReceiver and connects. On connection, a last known location is
 * handed off at once and the service stops itself. Without one, it requests high-accuracy updates,
 * replies FAILURE_ALL_RESULT straight away and hands off the first update that arrives. onDestroy
 * removes any updates still registered.
 */
package com.dorvotia.common.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GeoLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleApiClient mGoogleAPIclient;
    private Location mLastLocation;
    private ResultReceiver mReceiver;
    private LocationRequest mLocationRequest;
    private String TAG = "location";
    private String errorMessage = "No Location found";

    @Override
    public IBinder onBind(Intent intent) {
        //return null because clients cannot bind to this service
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleAPIclient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent keeps whatever receiver an earlier start stored.
        if (intent != null)
            mReceiver = intent.getParcelableExtra(Constants.RECEIVER);
        mGoogleAPIclient.connect();
        return super.onStartCommand(intent, flags, startId);
    }



    @Override
    public void onConnected(Bundle bundle) {
        // Null when the fused provider has no fix yet, which leads to the update-request branch.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleAPIclient);
        Log.d(TAG, "on connected called ");
        if (mLastLocation != null) {
            Log.d(TAG, String.valueOf(mLastLocation.getLatitude()));
            Log.d(TAG, String.valueOf(mLastLocation.getLongitude()));
            startIntentService();
        } else {
            // no last known location yet: request updates and report the failure for now
            createLocationRequest();
            startLocationUpdates();
            // This failure reply is sent now. If an update arrives later, the hand-off in
            // onLocationChanged produces a second reply from FetchAddressIntentService to the same
            // receiver.
            deliverResultToReceiver(Constants.FAILURE_ALL_RESULT, errorMessage);
        }
    }

    /**
     * The same receiver is forwarded, so the geocoding result goes straight to the original
     * caller. stopSelf then ends this service, and onDestroy removes any updates.
     */
    protected void startIntentService() {
        Intent intent = new Intent(getApplicationContext(), FetchAddressIntentService.class);
        intent.putExtra(Constants.RECEIVER, mReceiver);
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, mLastLocation);
        startService(intent);
        mLocationRequest = null;
        stopSelf();

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        // Reconnecting makes onConnected run again, which repeats the location lookup.
        mGoogleAPIclient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs; no result is sent to the receiver on this path.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());


    }



    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy called");
        stopLocationUpdates();
        super.onDestroy();
    }


    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = null;
        // The receiver is null when no start intent supplied one; nothing is sent then.
        if (mReceiver != null) {
            bundle = new Bundle();
            bundle.putString(Constants.RESULT_DATA_KEY, message);
            mReceiver.send(resultCode, bundle);
        }
    }

    /**
     * Needs mLocationRequest from createLocationRequest; onConnected calls the two in that order.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleAPIclient, mLocationRequest, this);

    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Asks for updates about every 10 s and no faster than every 5 s. Only the first update is
        // used.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        // Updates stop after the first fix, because a single location is all that is needed.
        stopLocationUpdates();
        mLocationRequest = null;
        startIntentService();

    }

    protected void stopLocationUpdates() {
        // removeLocationUpdates needs a connected client, so it is skipped when, for example, the
        // service is destroyed before connecting.
        if (mGoogleAPIclient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleAPIclient, this);
        }
    }
}
