package org.evtevel.lib;

/**
 * Runs on the GL thread and tells native code the system is low on memory.
 */
class MemoryWarningRunnable implements Runnable {
    final Cocos2dxActivity activity;

    MemoryWarningRunnable(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    /**
     * Posted to the GL thread, where the engine's native calls are made.
     */
    public void run() {
        Cocos2dxHelper.nativeAppMemoryWarning();
    }
}
