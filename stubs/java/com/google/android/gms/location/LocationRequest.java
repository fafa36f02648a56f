// Stand-in for Google Play services location (see LocationServices): the request's settings.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mFastestInterval;
    private int mPriority;

    public LocationRequest setInterval(long millis) {
        // Play services would take a sixth of the interval, not all of it.
        if (mFastestInterval == 0) {
            mFastestInterval = millis;
        }
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    long getFastestInterval() {
        return mFastestInterval;
    }

    int getPriority() {
        return mPriority;
    }
}
