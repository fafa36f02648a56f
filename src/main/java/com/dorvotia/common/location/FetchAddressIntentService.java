/*
 * Reverse-geocodes one Location on the IntentService worker thread and replies to the
 * ResultReceiver passed in the intent. Every reply bundle holds a message string and a map with
 * the latitude and longitude, plus the admin area on success. Without a receiver it only logs.
 * Without a location it replies FAILURE_ALL_RESULT. A geocoder exception or an empty result gives
 * FAILURE_RESULT; otherwise it replies SUCCESS_RESULT with the area as the message.
 */
package com.dorvotia.common.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "location service";
    protected ResultReceiver mReceiver;
    /**
     * Gathers the values sent with each reply, filled in as handling goes on. A failure before the
     * coordinates are read therefore sends fewer keys.
     */
    HashMap<String, String> map = new HashMap<>();

    public FetchAddressIntentService() {
        super("location service");
    }


    @Override
    protected void onHandleIntent(final Intent intent) {

        String errorMessage = "";

        mReceiver = intent.getParcelableExtra(Constants.RECEIVER);
        // deliverResultToReceiver calls send on mReceiver without a null check, so this early
        // return must come before any reply.
        if (mReceiver == null) {
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }
        final Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        if (location == null) {
            errorMessage = " no_location_data_provided ";
            Log.wtf(TAG, errorMessage);
            deliverResultToReceiver(Constants.FAILURE_ALL_RESULT, errorMessage);
            return;
        } else {
            map.put(Constants.RESULT_LATITUDE, String.valueOf(location.getLatitude()));
            map.put(Constants.RESULT_LONGITUDE, String.valueOf(location.getLongitude()));
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // A synchronous lookup capped at one result. It may block on the network, which the
            // worker thread allows.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),

                    // get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = "service_not_available";

            Log.e(TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "invalid_lat_long_used ";
            Log.e(TAG, errorMessage +
                    ". Latitude = " + location.getLatitude() +
                    ", Longitude = " + location.getLongitude(), illegalArgumentException);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            // errorMessage is still empty only when no exception was caught, so this tells "the
            // geocoder found nothing" apart from a failed lookup.
            if (errorMessage.isEmpty()) {
                errorMessage = "no_address_found";
                Log.e(TAG, errorMessage);
            }
            deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
        } else {
            Address address = addresses.get(0);
            //Capturing the Area part only out of the address;
            String area = address.getAdminArea();
            Log.i(TAG, "address_found");
            map.put(Constants.RESULT_LOCATION_NAME, area);
            deliverResultToReceiver(Constants.SUCCESS_RESULT, area);
        }
    }


    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        // The HashMap goes in as a Serializable, so the receiver reads it back with
        // getSerializable.
        bundle.putSerializable(Constants.RESULT_MAP, map);

        bundle.putString(Constants.RESULT_DATA_KEY, message);

        mReceiver.send(resultCode, bundle);
    }


}
