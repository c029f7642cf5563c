/*
 * Opens the system location-source settings screen from the helper's activity with request code 0,
 * so its result returns to that activity's onActivityResult.
 */
package org.evtevel.lib;

import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsOpener implements Runnable {

    @Override
    public void run() {
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        Cocos2dxHelper.activity.startActivityForResult(intent, 0);
    }
}
