/*
 * Loads device metadata through mGlobalDeviceManager.recoverData on a background thread. Once
 * isReady is true, it copies the device id and encryption key into the manager and starts a
 * ClientThread to connect. If the data was already ready on entry, it does nothing. If recovery
 * throws, connectionLost schedules a retry alarm instead.
 */
package com.zallarix.pushservice.sdk.global;

class InitThread extends Thread {
    final PushConnectionManager manager;

    InitThread(PushConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (!manager.mPushService.mGlobalDeviceManager.isReady) {
            try {
                manager.mPushService.mGlobalDeviceManager.recoverData();

                // recoverData can return normally and still leave isReady false. In that case no
                // client thread starts and no retry alarm is set here.
                if (manager.mPushService.mGlobalDeviceManager.isReady) {
                    // The device id also serves as the MQTT client id and as the suffix of the
                    // personal topic.
                    manager.mMqttClientId = manager.mPushService.mGlobalDeviceManager.deviceId;
                    manager.mEncryptionKey = manager.mPushService.mGlobalDeviceManager.encryptionKey;
                    manager.mClientThread = new ClientThread(manager);
                    manager.mClientThread.start();
                }
            } catch (Exception ex) {
                PushConnectionManager.mLogger.info("Cannot retrieve basic information from network. Push service will not start working until network is " +
                        "available and relevant meta data are downloaded.", ex);
                manager.connectionLost(ex);
            }

        }
    }
}
