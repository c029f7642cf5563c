// Stand-in for the Alipay SDK's PayTask. No Alipay service or account is reachable here: a
// payment ends unpaid, as one the user cancels (status 6001), and no account is found.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={payment cancelled};result={}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }
}
