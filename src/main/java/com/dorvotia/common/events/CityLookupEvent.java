package com.dorvotia.common.events;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a city search: the matching addresses, or hasError when the lookup failed or found
 * nothing.
 */
public class CityLookupEvent {
    public final List<Address> addressList = new ArrayList<>();
    public boolean hasError;
}
