package com.dorvotia;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's ShadowGeocoder leaves the blocking name search of API 33+ unanswered (it times out): tests that use
 * this shadow get the places they stored whose locality is the name searched.
 */
@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {
    public static final List<Address> PLACES = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : PLACES) {
            if (place.getLocality().equalsIgnoreCase(locationName) && found.size() < maxResults) found.add(place);
        }
        return found;
    }
}
