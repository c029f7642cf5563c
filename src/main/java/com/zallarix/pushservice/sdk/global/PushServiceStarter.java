/*
 * Chooses which installed package should host ZallarixPushService, using ServiceAppSelector, and
 * starts the service there through an explicit component. For a real uninstall, meaning
 * ACTION_PACKAGE_REMOVED without EXTRA_REPLACING, the removed package is excluded from selection.
 * Its name is also passed on in EXCLUDE_PACKAGE_WHEN_SELECTING. A BIND_APPLICATION_PACKAGE_NAME
 * extra is forwarded unchanged.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.shared.ServiceAppSelector;

class PushServiceStarter implements Runnable {
    private Context mContext;
    private Intent  mInvokedIntent;
    final PushServiceInvoker invoker;

    PushServiceStarter(PushServiceInvoker invoker, Context context, Intent intent) {
        this.invoker = invoker;
        mContext = context;
        mInvokedIntent = intent;
    }


    @Override
    public void run() {
        String excludePackageName = null;

        // An app update sends PACKAGE_REMOVED with EXTRA_REPLACING true, and that case is not
        // treated as an uninstall.
        if (mInvokedIntent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) &&
                !mInvokedIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // For a data URI of package:com.example.app, the scheme-specific part is
            // com.example.app.
            excludePackageName = mInvokedIntent.getData().getSchemeSpecificPart();
            PushServiceInvoker.mLogger.info("Uninstall detected: " + excludePackageName + ", will exclude this package.");
        }

        String selectedPackage = ServiceAppSelector.select(mContext, excludePackageName);

        Intent intent = new Intent();
        // The service class name is the same in every host package; only the package part of the
        // component changes.
        intent.setComponent(new ComponentName(selectedPackage, ZallarixPushService.class.getName()));
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);


        if (mInvokedIntent.hasExtra("BIND_APPLICATION_PACKAGE_NAME")) {
            intent.putExtra("BIND_APPLICATION_PACKAGE_NAME",
                    mInvokedIntent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME"));
        }

        if (excludePackageName != null) {
            intent.putExtra("EXCLUDE_PACKAGE_WHEN_SELECTING", excludePackageName);
        }

        try {
            // If startService throws, the error is only logged and nothing retries here.
            mContext.startService(intent);
        } catch (Exception e) {
            PushServiceInvoker.mLogger.info("exception in startService :" + e.getMessage());

        }
    }
}
