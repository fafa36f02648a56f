/*
 * Serializable place with a name, an id, coordinates and current and device flags. equals and
 * hashCode use only latitude, longitude and name, so two places that differ only in id or flags
 * count as equal.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Location implements Serializable {
    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public String id;

    @SerializedName("current")
    public boolean current;

    @SerializedName("latitude")
    public double lat;

    @SerializedName("longitude")
    public double lng;

    @SerializedName("device_location")
    public boolean device_location;

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Location location = (Location) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(location.lat, lat) != 0) return false;
        if (Double.compare(location.lng, lng) != 0) return false;
        return name != null ? name.equals(location.name) : location.name == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(lat);
        // Folds the 64-bit pattern into an int the way Double.hashCode does, keeping the hash
        // consistent with the Double.compare checks in equals.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
