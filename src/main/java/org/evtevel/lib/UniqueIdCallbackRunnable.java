package org.evtevel.lib;

/**
 * Runs on the GL thread and hands the unique identifier request's outcome to native code.
 */
class UniqueIdCallbackRunnable implements Runnable {
    final Cocos2dxActivity activity;
    final boolean success;
    final String uniqueId;

    UniqueIdCallbackRunnable(Cocos2dxActivity activity, boolean success, String uniqueId) {
        this.activity = activity;
        this.success = success;
        this.uniqueId = uniqueId;
    }

    public void run() {
        Cocos2dxHelper.nativeGetUniqueIdCallback(this.success, this.uniqueId);
    }
}
