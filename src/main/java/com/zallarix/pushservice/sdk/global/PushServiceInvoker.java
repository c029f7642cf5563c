/*
 * Broadcast receiver that passes each received intent to a PushServiceStarter on a new thread.
 * Choosing and starting the service host therefore runs off the thread that delivers broadcasts.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.shared.LogProxy;

import org.slf4j.Logger;

public class PushServiceInvoker extends BroadcastReceiver {

    static Logger mLogger = LogProxy.getLogger(PushServiceInvoker.class);
    @Override
    public void onReceive(Context context, Intent intent) {
        Thread pushServiceStarter = new Thread(new PushServiceStarter(this, context, intent));
        pushServiceStarter.start();
    }
}
