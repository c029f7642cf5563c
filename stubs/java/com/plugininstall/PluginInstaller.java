// Stand-in for the UnionPay plugin installer. There is no payment plugin to install here, so
// nothing is installed.
package com.plugininstall;

import android.app.Activity;

public class PluginInstaller {
    public static void install(Activity activity) {
    }
}
