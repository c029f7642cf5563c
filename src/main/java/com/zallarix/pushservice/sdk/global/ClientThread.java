/*
 * Runs one attempt to connect a PushConnectionManager to its MQTT broker, on its own thread. It
 * first asks an HTTP endpoint for the broker address and stores it in
 * PushSettings.MQTT_SERVER_URL. It then creates or replaces the manager's MqttAsyncClient and
 * starts an asynchronous connect. On success the listener resets the retry backoff, cancels the
 * pending retry alarm and brings topic subscriptions in line with group state. Every failure,
 * whether synchronous or reported later by the listener, goes to manager.connectionLost. It reads
 * and writes the manager's package-private fields directly, so mMqttClientId must already be set,
 * as InitThread does before starting it.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class ClientThread extends Thread {
    final PushConnectionManager manager;

    ClientThread(PushConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {

            OkHttpClient client = ZallarixHttpClient.getClient();

            // Both timeouts come from PushSettings and are 30 seconds each by default.
            client.setConnectTimeout(PushSettings.httpConnectionTimeout, TimeUnit.SECONDS);
            client.setReadTimeout(PushSettings.httpReadTimeout, TimeUnit.SECONDS);

            Request.Builder requestBuilder = new Request.Builder()
                    .url(manager.mZallarixDNSClient.resolveUrl(PushSettings.API_URL_GET_DEVICE_SERVER) + "?id=" + manager.mMqttClientId);

            // The call blocks this thread, and the whole response body is taken as the broker URL.
            // A network failure lands in the IOException branch and schedules a retry.
            String mqttServerUrl = client.newCall(requestBuilder.build()).execute().body().string();

            LogUtil.printLog("dns server result = " + mqttServerUrl);

            // The fetched address replaces the static default, so both client constructions below
            // connect to it.
            PushSettings.MQTT_SERVER_URL = mqttServerUrl;

            // A client is only built when none exists yet; later runs reuse it unless the check
            // below finds it connected or connecting.
            if (manager.mMqttAsyncClient == null) {

                LogUtil.printLog(PushSettings.MQTT_SERVER_URL + " mMqttClientId:" + manager.mMqttClientId);
                PushConnectionManager.mLogger.info("server url " + PushSettings.MQTT_SERVER_URL);

                manager.mMqttAsyncClient = new MqttAsyncClient(manager.mZallarixDNSClient.resolveUrl(PushSettings.MQTT_SERVER_URL),
                        manager.mMqttClientId, null, new AlarmPingSender(manager.mPushService));

            }

            // A client that is still connected or mid-connect is never connected again; it is torn
            // down and replaced. disconnect takes milliseconds, so the default disconnectTimeout
            // of 1 becomes 1000 ms.
            if (manager.mMqttAsyncClient.isConnected() || manager.isConnecting()) {
                PushConnectionManager.mLogger.info("Actively disconnecting from MQTT server.");
                manager.mMqttAsyncClient.disconnect(PushSettings.disconnectTimeout * 1000);
                manager.mMqttAsyncClient.close();
                manager.mMqttAsyncClient = new MqttAsyncClient(manager.mZallarixDNSClient.resolveUrl(PushSettings.MQTT_SERVER_URL),
                        manager.mMqttClientId, null, new AlarmPingSender(manager.mPushService));
            }

            // The callback must be set before connect so that messageArrived and connectionLost
            // reach the manager for this client.
            manager.mMqttAsyncClient.setCallback(manager);

            // connect returns at once, and the result arrives in the listener. Storing the token
            // lets isConnecting report an attempt in progress until the token completes.
            manager.mIMqttToken = manager.mMqttAsyncClient.connect(manager.mMqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    PushConnectionManager.mLogger.info("MQTT Connection established.");
                    try {

                        // After a success the next lost connection starts the backoff again from
                        // 15 seconds.
                        PushSettings.resetWakeUpNetworkRetryInterval();

                        AlarmManager alarmManager = (AlarmManager) manager.mPushService.getSystemService(Context.ALARM_SERVICE);
                        // This removes any retry alarm queued by an earlier connectionLost, so no
                        // reconnect fires on a working link.
                        alarmManager.cancel(manager.mRetryNetworkPendingIntent);

                        // The device's own topic is subscribed at QoS 1.
                        manager.mMqttAsyncClient.subscribe("personal_" + manager.mMqttClientId, 1);


                        // Joined groups are subscribed and quit groups unsubscribed; groups with
                        // any other status are left as they are.
                        for (Map.Entry<String, GroupInfo> entry : manager.mPushService.mGlobalDeviceManager.groups.entrySet()) {
                            if (entry.getValue().status == GroupInfo.STATUS_JOINED) {
                                manager.mMqttAsyncClient.subscribe("group_" + entry.getValue().id, 1);
                                PushConnectionManager.mLogger.trace("Subscribed to group_" + entry.getValue().id);
                            } else if (entry.getValue().status == GroupInfo.STATUS_QUITTED) {
                                manager.mMqttAsyncClient.unsubscribe("group_" + entry.getValue().id);
                                PushConnectionManager.mLogger.trace("Unsubscribed to group_" + entry.getValue().id);
                            }
                        }

                        // Quit groups are cleared only after their unsubscribe calls above have
                        // been issued.
                        manager.mPushService.mGlobalDeviceManager.clearQuitGroups();

                    } catch (MqttException strangeException) {
                        //Subscribing failed although the connection was established.
                        manager.connectionLost(strangeException);
                    }
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable e) {
                    // Asynchronous connect failures take the same retry path as exceptions thrown
                    // here.
                    manager.connectionLost(e);
                }

            });

        } catch (MqttException mqttEx) {
            PushConnectionManager.mLogger.info("MQTT Network Error " + mqttEx.getMessage());
            LogUtil.printLog("MqttException:" + mqttEx.getMessage());
            manager.connectionLost(mqttEx);
        } catch (IOException ioEx) {
            PushConnectionManager.mLogger.info("IOException " + ioEx.getMessage());
            LogUtil.printLog("IOException:" + ioEx.getMessage());
            manager.connectionLost(ioEx);
        } catch (Exception ex) {
            // The catch-all also covers runtime errors, such as a missing response body or a
            // malformed URL, so every failure schedules a retry.
            PushConnectionManager.mLogger.info("Exception " + ex.getMessage());
            LogUtil.printLog("Exception:" + ex.getMessage());
            manager.connectionLost(ex);
        }
    }
}
