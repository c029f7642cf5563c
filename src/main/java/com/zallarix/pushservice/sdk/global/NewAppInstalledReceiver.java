package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.shared.LogProxy;
import com.zallarix.pushservice.sdk.shared.ServiceAppSelector;

import org.c.c_2;

public class NewAppInstalledReceiver extends BroadcastReceiver {
    final static c_2 mlogger = LogProxy.getLogger(NewAppInstalledReceiver.class);
    ZallarixPushService mPushService;

    public NewAppInstalledReceiver(ZallarixPushService pushService) {
        mPushService = pushService;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        mlogger.f("New app installation detected.");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String installedPackages = ServiceAppSelector.select(context, null);
                if (!mPushService.getPackageName().equals(installedPackages)) {
                    mlogger.f("Found an app with earlier installation time. Will stop self and start service in "
                            + intent.getData().getSchemeSpecificPart());
                    mPushService.shouldStopSelf(installedPackages);
                }
            }
        }).start();
    }
}
