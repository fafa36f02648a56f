// Stand-in for Google Play services location (see LocationServices): receives each new fix.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
