/*
 * Single-method listener that receives a LocationAlertDialog through onShowingCustomLocation.
 */
package com.dorvotia.common.events;

import com.dorvotia.common.dialogs.LocationAlertDialog;

public interface ShowingCustomLocation {
    public void onShowingCustomLocation(LocationAlertDialog locationAlertDialog);
}
