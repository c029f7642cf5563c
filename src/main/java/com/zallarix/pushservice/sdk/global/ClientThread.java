package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.content.Context;

import com.d.a.af;
import com.d.a.ak;
import com.zallarix.pushservice.org.eclipse.paho.client.mqttv3.IMqttActionListener;
import com.zallarix.pushservice.org.eclipse.paho.client.mqttv3.IMqttToken;
import com.zallarix.pushservice.org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import com.zallarix.pushservice.org.eclipse.paho.client.mqttv3.MqttException;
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

            af client = ZallarixHttpClient.getClient();

            client.a(PushSettings.httpConnectionTimeout, TimeUnit.SECONDS);
            client.b(PushSettings.httpReadTimeout, TimeUnit.SECONDS);

            ak requestBuilder = new ak()
                    .a(manager.mZallarixDNSClient.a(PushSettings.API_URL_GET_DEVICE_SERVER) + "?id=" + manager.mMqttClientId);

            String dnsServer = client.a(requestBuilder.a()).a().f().e();

            LogUtil.printLog("dns server result = " + dnsServer);

            PushSettings.MQTT_SERVER_URL = dnsServer;

            if (manager.mMqttAsyncClient == null) {

                LogUtil.printLog(PushSettings.MQTT_SERVER_URL + " mMqttClientId:" + manager.mMqttClientId);
                PushConnectionManager.mLogger.f("server url " + PushSettings.MQTT_SERVER_URL);

                manager.mMqttAsyncClient = new MqttAsyncClient(manager.mZallarixDNSClient.a(PushSettings.MQTT_SERVER_URL),
                        manager.mMqttClientId, null, new AlarmPingSender(manager.mPushService));

            }

            if (manager.mMqttAsyncClient.isConnected() || manager.mMqttAsyncClient.isConnecting()) {
                PushConnectionManager.mLogger.f("Actively disconnecting from MQTT server.");
                manager.mMqttAsyncClient.disconnect(PushSettings.disconnectTimeout * 1000);
                manager.mMqttAsyncClient.close();
                manager.mMqttAsyncClient = new MqttAsyncClient(manager.mZallarixDNSClient.a(PushSettings.MQTT_SERVER_URL),
                        manager.mMqttClientId, null, new AlarmPingSender(manager.mPushService));
            }

            manager.mMqttAsyncClient.setCallback(manager);

            manager.mIMqttToken = manager.mMqttAsyncClient.connect(manager.mMqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    PushConnectionManager.mLogger.f("MQTT Connection established.");
                    try {

                        PushSettings.resetWakeUpNetworkRetryInterval();

                        AlarmManager alarmManager = (AlarmManager) manager.mPushService.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(manager.mRetryNetworkPendingIntent);

                        manager.mMqttAsyncClient.subscribe("personal_" + manager.mMqttClientId, 1);


                        for (Map.Entry<String, GroupInfo> entry : manager.mPushService.mGlobalDeviceManager.groups.entrySet()) {
                            if (entry.getValue().status == 4) {
                                manager.mMqttAsyncClient.subscribe("group_" + entry.getValue().id, 1);
                                PushConnectionManager.mLogger.c("Subscribed to group_" + entry.getValue().id);
                            } else if (entry.getValue().status == 5) {
                                manager.mMqttAsyncClient.unsubscribe("group_" + entry.getValue().id);
                                PushConnectionManager.mLogger.c("Unsubscribed to group_" + entry.getValue().id);
                            }
                        }

                        manager.mPushService.mGlobalDeviceManager.clearQuitGroups();

                    } catch (MqttException strangeException) {
                        //Subscribing failed although the connection was established.
                        manager.connectionLost(strangeException);
                    }
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable e) {
                    manager.connectionLost(e);
                }

                @Override
                public void onNotExecuted(IMqttToken iMqttToken) {

                }
            });

        } catch (MqttException mqttEx) {
            PushConnectionManager.mLogger.f("MQTT Network Error " + mqttEx.getMessage());
            LogUtil.printLog("MqttException:" + mqttEx.getMessage());
            manager.connectionLost(mqttEx);
        } catch (IOException ioEx) {
            PushConnectionManager.mLogger.f("IOException " + ioEx.getMessage());
            LogUtil.printLog("IOException:" + ioEx.getMessage());
            manager.connectionLost(ioEx);
        } catch (Exception ex) {
            PushConnectionManager.mLogger.f("Exception " + ex.getMessage());
            LogUtil.printLog("Exception:" + ex.getMessage());
            manager.connectionLost(ex);
        }
    }
}
