/*
 * Completion callback given to sdkInitialize; it does nothing when initialisation finishes.
 */
package com.zallarix.facebook;

import com.facebook.FacebookSdk;

class SdkInitCallback implements FacebookSdk.InitializeCallback {
    @Override
    public void onInitialized() {
    }
}
