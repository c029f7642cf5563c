/*
 * Reacts to an app-installation broadcast by running service-app selection again on a new thread.
 * If the selected package differs from the one this service runs in, it asks the service to stop
 * in favour of that package.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.shared.LogProxy;
import com.zallarix.pushservice.sdk.shared.ServiceAppSelector;

import org.slf4j.Logger;

public class NewAppInstalledReceiver extends BroadcastReceiver {
    final static Logger mlogger = LogProxy.getLogger(NewAppInstalledReceiver.class);
    ZallarixPushService mPushService;

    public NewAppInstalledReceiver(ZallarixPushService pushService) {
        mPushService = pushService;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        mlogger.info("New app installation detected.");
        // Selection runs on its own thread so that onReceive returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String selectedPackage = ServiceAppSelector.select(context, null);
                if (!mPushService.getPackageName().equals(selectedPackage)) {
                    mlogger.info("Found an app with earlier installation time. Will stop self and start service in "
                            + intent.getData().getSchemeSpecificPart());
                    mPushService.shouldStopSelf(selectedPackage);
                }
            }
        }).start();
    }
}
