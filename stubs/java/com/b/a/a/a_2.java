// Stand-in for the AdWords conversion tracking SDK's reporter (com.b.a.a.a_2). No ads service
// here: conversions record nothing.
package com.b.a.a;

import android.content.Context;

public class a_2 {
    public static void a(Context context, String conversionId) {
    }

    public static void b(Context context, String conversionId) {
    }
}
