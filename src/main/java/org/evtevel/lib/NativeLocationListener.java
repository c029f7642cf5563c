/*
 * Turns LocationManager callbacks into nativeUpdateLocationCallback calls. A fix sends success,
 * latitude and longitude as floats, and the fix's age in seconds. Failures send false with zero
 * coordinates and a status code: 0 when temporarily unavailable, 2 when out of service, 3 when
 * disabled. The stored manager is used only to read the last known fix when a provider comes on.
 */
package org.evtevel.lib;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

final class NativeLocationListener implements
        LocationListener {

    /**
     * Used only by onProviderEnabled to read the last cached fix.
     */
    final LocationManager locationManager;

    NativeLocationListener(LocationManager manager) {
        this.locationManager = manager;
    }

    public void onLocationChanged(Location location) {
        long time = location.getTime();
        // Age of the fix in milliseconds, turned into a float before dividing so fractions stay,
        // e.g. now 10500 ms and fix 10000 ms give 500, then 0.5 s.
        float interval = System.currentTimeMillis() - time;
        interval /= 1000;

        Cocos2dxHelper.nativeUpdateLocationCallback(
                true,
                (float) location.getLatitude(),
                (float) location.getLongitude(), interval, 0);
    }

    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
        // AVAILABLE and any other status send nothing; only the two failure states reach the
        // native side.
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                Cocos2dxHelper.nativeUpdateLocationCallback(false, 0, 0,
                        0f, 2);
                break;

            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Cocos2dxHelper.nativeUpdateLocationCallback(false, 0, 0,
                        0f, 0);
                break;

            case LocationProvider.AVAILABLE:
                break;
        }

    }

    /**
     * Reports the provider's cached fix at once, with the same age calculation as
     * onLocationChanged.
     */
    public void onProviderEnabled(String provider) {
        Location location = locationManager
                .getLastKnownLocation(provider);
        // no fix is known yet right after the provider is enabled
        if (location == null) {
            return;
        }
        long time = location.getTime();
        float interval = System.currentTimeMillis() - time;
        interval /= 1000;

        Cocos2dxHelper.nativeUpdateLocationCallback(
                true,
                (float) location.getLatitude(),
                (float) location.getLongitude(), interval, 0);
    }

    /**
     * Code 3 sets a disabled provider apart from codes 0 and 2 in onStatusChanged.
     */
    public void onProviderDisabled(String provider) {
        Cocos2dxHelper.nativeUpdateLocationCallback(false, 0, 0, 0f, 3);
    }
}
