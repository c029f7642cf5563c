/*
 * Owns the push connection lifecycle for ZallarixPushService and acts as the Paho callback for its
 * client. start runs an InitThread, which in turn runs a ClientThread. Every failed connect or
 * dropped link ends in connectionLost, which arms an RTC_WAKEUP alarm for the RETRY_NETWORK
 * broadcast. retryConnection decides which worker thread to start again. Incoming type 1 messages
 * are AES/CBC-decrypted with the device or group key and broadcast to their target package; a type
 * 2 message with action 3 triggers a reload and reconnect.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.zallarix.dns.DNSClientConfig;
import com.zallarix.dns.ZallarixDNSClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.LogProxy;
import com.zallarix.pushservice.sdk.shared.MessagePackObjectMapper;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;

public class PushConnectionManager implements MqttCallback {


    /**
     * This is null until start runs, and retryConnection calls isAlive on it, so start must come
     * first.
     */
    private InitThread mInitThread = null;
    /**
     * InitThread sets this once device data is ready. retryConnection only replaces it when it is
     * non-null and has finished.
     */
    ClientThread mClientThread = null;

    String mMqttClientId;
    /**
     * Base64 AES key used for personal (non-group) messages.
     */
    String mEncryptionKey;

    /**
     * A fixed request code makes every getBroadcast call resolve to the same PendingIntent, so
     * cancel removes an alarm set earlier.
     */
    private static final int RETRY_NETWORK_PENDING_INTENT_REQUEST_CODE = 1911;

    PendingIntent mRetryNetworkPendingIntent = null;

    ZallarixPushService mPushService;


    /**
     * Built once and reused for every connect attempt by ClientThread.
     */
    MqttConnectOptions mMqttConnectOptions;

    MqttAsyncClient mMqttAsyncClient;

    IMqttToken      mIMqttToken;


    ZallarixDNSClient mZallarixDNSClient = null;

    static Logger mLogger = LogProxy.getLogger(PushConnectionManager.class);


    public PushConnectionManager(ZallarixPushService pushService) {
        mPushService = pushService;

        mMqttConnectOptions = new MqttConnectOptions();


        // In Paho, version 4 selects MQTT 3.1.1.
        mMqttConnectOptions.setMqttVersion(PushSettings.MQTT_VERSION);
        mMqttConnectOptions.setConnectionTimeout(PushSettings.mqttConnectionTimeout);
        mMqttConnectOptions.setKeepAliveInterval(PushSettings.keepAliveInterval);
        // With cleanSession false, the broker keeps subscriptions and queued QoS 1 messages for
        // this client id across reconnects.
        mMqttConnectOptions.setCleanSession(PushSettings.cleanSession); //Clean Session

        Intent wakeUpConnectingNetworkIntent = new Intent();
        wakeUpConnectingNetworkIntent.setAction("com.zallarix.pushservice.sdk.action.RETRY_NETWORK");
        // Limiting the broadcast to the service's own package keeps other apps from receiving the
        // retry signal.
        wakeUpConnectingNetworkIntent.setPackage(mPushService.getPackageName());

        mRetryNetworkPendingIntent = PendingIntent.getBroadcast(
                mPushService, RETRY_NETWORK_PENDING_INTENT_REQUEST_CODE, wakeUpConnectingNetworkIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mZallarixDNSClient = new ZallarixDNSClient(new DNSClientConfig(), mPushService);
    }

    public void start() {
        mInitThread = new InitThread(this);
        mInitThread.start();
    }

    @Override
    public void connectionLost(Throwable throwable) {
        AlarmManager alarmManager = (AlarmManager) mPushService.getSystemService(Context.ALARM_SERVICE);

        //Retry Connection
        alarmManager.cancel(mRetryNetworkPendingIntent);
        int wakeUpInDuration = PushSettings.getWakeUpNetworkRetryInterval();
        // This multiplication is done in int; the 960 second cap gives 960000, which fits.
        long retryAt = System.currentTimeMillis() + wakeUpInDuration * 1000;

        mLogger.info("Connection Lost, will retry in " + wakeUpInDuration + " seconds.");
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                retryAt, mRetryNetworkPendingIntent);
    }

    public void retryConnection() {
        // There are three outcomes. If data is not ready and no init thread is running, a new
        // InitThread starts. If data is ready, a client thread existed and has finished, and the
        // client is absent or idle, a new ClientThread starts. Anything else, including a null
        // mClientThread, only logs.
        if (!mPushService.mGlobalDeviceManager.isReady && !mInitThread.isAlive()) {
            mInitThread = new InitThread(this);
            mInitThread.start();
        } else if(mPushService.mGlobalDeviceManager.isReady && mClientThread != null && !mClientThread.isAlive() &&
                (mMqttAsyncClient == null || (mMqttAsyncClient != null && !mMqttAsyncClient.isConnected() && !isConnecting()))) {
            mClientThread = new ClientThread(this);
            mClientThread.start();
        } else {
            mLogger.info("Will not retry connection as connection is either established or undergo.");
        }
    }

    // Paho's stock client has no isConnecting(): a connect token not complete yet means connecting.
    boolean isConnecting() {
        // Before the first connect the token is null, so this returns false.
        return mIMqttToken != null && !mIMqttToken.isComplete();
    }

    public void reloadGroup() {
        mLogger.info("Reloading GroupInfo to sync with server.");
        mPushService.mGlobalDeviceManager.shouldReloadDataFromStorage();
        // Whether a thread restarts depends on isReady after the reload request and on the current
        // thread and client state.
        retryConnection();
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PushMessage pushMessage = MessagePackObjectMapper.parse(mqttMessage.getPayload(), PushMessage.class);
        // A payload that fails to parse is dropped without any log.
        if (pushMessage == null) return;
        LogUtil.printLog("push message received");
        mLogger.trace("Push Message received. isGroup:" + pushMessage.isGroup + ", targetId:" + pushMessage.targetId);
        if (pushMessage.type == 1) {

            String keyToDecrypt = null;

            if (pushMessage.isGroup) {
                // An unknown group id leaves the key null, so the message is logged and dropped
                // below.
                if (mPushService.mGlobalDeviceManager.groups.containsKey(pushMessage.targetId)) {
                    keyToDecrypt = mPushService.mGlobalDeviceManager.groups.get(pushMessage.targetId).encryptionKey;
                }
            } else {

                keyToDecrypt = mEncryptionKey;

            }

            if (keyToDecrypt == null) {
                mLogger.warn("A new message received but the corresponding key to descrpyt is not found, this is" +
                        " probably due to a delayed sync of group subscription. GroupId: " + pushMessage.targetId);
            } else {

                // Key and IV are Base64 strings. A wrong key or bad padding throws, and the
                // exception propagates out of messageArrived to Paho.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKeySpec keySpec = new SecretKeySpec(Base64.decode(keyToDecrypt, Base64.DEFAULT), "AES");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(Base64.decode(pushMessage.iv, Base64.DEFAULT));
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);

                //Decrypt the payload
                pushMessage.payload = cipher.doFinal(pushMessage.payload);

                // Only style 1 is parsed into commonContentMessage; other styles deliver just the
                // plaintext bytes.
                if (pushMessage.style == 1) {
                    pushMessage.commonContentMessage = MessagePackObjectMapper.parse(pushMessage.payload, CommonContentMessage.class);
                }

                Intent intent = new Intent();
                intent.setAction("com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE");
                intent.setPackage(pushMessage.packageName);
                // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach a target app that is in
                // the stopped state.
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("APP_PUSH_MESSAGE", pushMessage);

                BroadcastUtil.sendBroadcastResponseAsService(mPushService, intent);
            }
        } else if (pushMessage.type == 2) {
            // Only action 3 is handled for type 2; other actions and types are ignored.
            if (pushMessage.action == 3) {

                mLogger.debug("SYNC action received. Will disconnect and load data from internet.");
                mPushService.mGlobalDeviceManager.shouldReloadDataFromNetwork();

                retryConnection();

            }

        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }

    public void onDestroy() {
        try {
            if (mMqttAsyncClient != null &&
                    (mMqttAsyncClient.isConnected() || isConnecting()))
            {
                // The short timeout keeps service shutdown from waiting on the broker.
                mMqttAsyncClient.disconnectForcibly(1L);
                mMqttAsyncClient.close();
                mLogger.info("Forcing Client to close.");
            }
        } catch (MqttException e) {
            mLogger.warn("Cannot force client to close onDestroy()", e);
        }
    }
}
