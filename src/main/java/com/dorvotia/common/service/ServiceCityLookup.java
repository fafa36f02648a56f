/*
 * Geocodes a city name passed as an intent extra and posts a CityLookupEvent on the shared bus,
 * with the matching addresses on success or hasError set when nothing matched or the lookup
 * failed. Work runs on the IntentService worker thread, so the blocking geocoder call stays off
 * the main thread.
 */
package com.dorvotia.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.CityLookupEvent;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Service that looks up cities matching the given
 * city name String and posts the result on the bus.
 */
public class ServiceCityLookup extends IntentService {

    private static final String TAG = ServiceCityLookup.class.getSimpleName();

    public static final String KEY_CITY = "city";

    public ServiceCityLookup() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        final String city;

        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // A missing key yields an empty string, which is still passed to the geocoder.
        city = bundle.getString(KEY_CITY, "");

        // English locale keeps the returned address names in English whatever the device language
        // is.
        final Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);

        try {
            // Asks for at most 10 matches.
            final List<Address> addresses = geocoder.getFromLocationName(city, 10);

            final CityLookupEvent cityLookupEvent;

            if (addresses != null && addresses.size() > 0) {

                cityLookupEvent = new CityLookupEvent();
                cityLookupEvent.addressList.addAll(addresses);
                cityLookupEvent.hasError = false;

                BusProvider.get().post(cityLookupEvent);

            } else {

                cityLookupEvent = new CityLookupEvent();
                cityLookupEvent.hasError = true;

                BusProvider.get().post(cityLookupEvent);
            }

        } catch (final IOException e) {
            e.printStackTrace();

            Crashlytics.logException(e);

            final CityLookupEvent cityLookupEvent = new CityLookupEvent();
            cityLookupEvent.hasError = true;

            BusProvider.get().post(cityLookupEvent);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
