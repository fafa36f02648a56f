package com.dorvotia.common.interfaces;

import android.location.Location;

/**
 * Declares one method that returns the device's last known Location.
 */
public interface InterfaceLocation {
	Location getLastLocation();
}
