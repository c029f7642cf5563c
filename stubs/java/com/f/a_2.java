// Stand-in for the UnionPay payment SDK's entry (com.f.a_2.a starts a payment). The UnionPay
// payment plugin is not installed here: no payment starts, and the answer is "plugin missing".
package com.f;

import android.app.Activity;

public class a_2 {
    /** The code the caller reads as "payment plugin not installed". */
    private static final int PLUGIN_NOT_INSTALLED = -1;

    public static int a(Activity activity, String spId, String sysProvider, String tn, String mode) {
        return PLUGIN_NOT_INSTALLED;
    }
}
