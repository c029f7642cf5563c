/*
 * Holds a provider and its update limits so a LocationManager subscription can be made later, on
 * whichever thread runs this task.
 */
package org.evtevel.lib;

import android.location.LocationManager;

final class LocationUpdateRequester implements Runnable {

    final LocationManager locationManager;
    final String provider;
    final long minTime;
    final float minDistance;

    LocationUpdateRequester(LocationManager manager, String provider, long minTime, float minDistance) {
        this.locationManager = manager;
        this.provider = provider;
        this.minTime = minTime;
        this.minDistance = minDistance;
    }

    @Override
    public void run() {
        // Registers the single shared Cocos2dxHelper.locationListener. minTime is in milliseconds
        // and minDistance in meters. This overload delivers callbacks on the calling thread's
        // Looper, so the running thread needs one.
        this.locationManager.requestLocationUpdates(provider,
                minTime, minDistance, Cocos2dxHelper.locationListener);
    }
}
