// Stand-in for the AdWords conversion tracking SDK's event reporter (com.b.a.a.b_2). No ads
// service here: events record nothing.
package com.b.a.a;

import android.content.Context;

public class b_2 {
    public static void a(Context context, String conversionId, String label, String value, boolean isRepeatable) {
    }
}
