/*
 * Turns Facebook app-event logging on or off for the helper's activity, following
 * Cocos2dxActivity._sbFBAnalysis. Any Exception from the SDK is caught, and only a fixed message
 * goes to the engine log.
 */
package org.evtevel.lib;

import com.facebook.appevents.AppEventsLogger;

final class FacebookAppActivator implements Runnable {

    @Override
    public void run() {
        try {
            if (Cocos2dxActivity._sbFBAnalysis == true) {
                AppEventsLogger.activateApp(Cocos2dxHelper.activity);
            } else {
                AppEventsLogger.deactivateApp(Cocos2dxHelper.activity);
            }
        } catch (Exception e) {
            Cocos2dxHelper.LogToEngine("facebook exception!");
        }
    }
}
