// Stand-in for the Facebook SDK's AppEventsLogger: no analytics service here, app events record nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
