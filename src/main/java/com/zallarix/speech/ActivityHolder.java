/*
 * Static holder for a shared Activity and a default path that the speech engine and uploads read.
 */
package com.zallarix.speech;

import android.app.Activity;

public class ActivityHolder {
    public static String defaultPath = "";
    public static Activity getActivity(){
        return activity;
    }
    public static void setActivity(Activity ac){
        activity = ac;
    }
    static Activity activity = null;
}
