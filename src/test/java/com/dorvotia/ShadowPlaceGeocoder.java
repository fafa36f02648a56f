package com.dorvotia;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's ShadowGeocoder leaves the blocking searches of API 33+ unanswered (they time out): tests that use
 * this shadow get the places they stored whose locality is the name searched, or that lie at the point asked.
 */
@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {
    public static final List<Address> PLACES = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return places(place -> place.getLocality().equalsIgnoreCase(locationName), maxResults);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return places(place -> place.getLatitude() == latitude && place.getLongitude() == longitude, maxResults);
    }

    private static List<Address> places(Predicate<Address> wanted, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : PLACES) {
            if (wanted.test(place) && found.size() < maxResults) found.add(place);
        }
        return found;
    }
}
