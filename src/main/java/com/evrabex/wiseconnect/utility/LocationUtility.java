/*
 * Reports whether location is on, which BLE scans need; an enabled GPS or network provider is
 * enough on its own.
 */
package com.evrabex.wiseconnect.utility;

import android.content.Context;
import android.location.LocationManager;

/**
 * BLE scans need the location service on.
 */
public class LocationUtility {

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager counts as off rather than causing a NullPointerException.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
