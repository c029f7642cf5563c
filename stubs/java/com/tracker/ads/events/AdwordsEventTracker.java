// Stand-in for the AdWords launch tracker. No ads service here: launches record nothing.
package com.tracker.ads.events;

import android.content.Context;
import android.net.Uri;

public class AdwordsEventTracker {
    public static void trackLaunch(Context context, Uri data) {
    }
}
