/*
 * Holds process-wide static settings: server endpoints, MQTT and HTTP timeouts, session options,
 * and the reconnect backoff. All fields are plain statics that any thread may read or change.
 * ClientThread overwrites MQTT_SERVER_URL after each lookup. useCustomServerURL must run before
 * connecting for its URLs to be used.
 */
package com.zallarix.pushservice.sdk.global;

public class PushSettings {
    public static final int MAX_WAKE_LOCK_HOLD_TIME = 35;

    public static boolean DEBUG                  = false;

    private static String API_SERVER_URL_BASE    = "https://push.example:48082";

    public static final int MQTT_VERSION         = 4;
    public static String API_URL_GET_DEVICE_SERVER = "https://push.example:38084/dns";

    public static String MQTT_SERVER_URL           = "tcp://push.example:2883";



    public static int mqttConnectionTimeout      = 30;
    public static int httpConnectionTimeout      = 30;
    public static int httpReadTimeout            = 30;
    /**
     * Keep-alive is in seconds and is passed to the MQTT connect options.
     */
    public static int keepAliveInterval          = 240;
    public static boolean cleanSession           = false;

    public static int disconnectTimeout            = 1;


    /**
     * These URLs are built once at class load; they only change when useCustomServerURL recomputes
     * all three.
     */
    public static String API_URL_REGISTER_DEVICE = API_SERVER_URL_BASE + "/api/register";
    public static String API_URL_JOIN_GROUP      = API_SERVER_URL_BASE + "/api/joinGroup";
    public static String API_URL_QUIT_GROUP      = API_SERVER_URL_BASE + "/api/quitGroup";


    public static final int MIN_WAKEUP_NETWORK_RETRY_INTERVAL = 15;

    /**
     * The cap is 960 seconds (16 minutes).
     */
    public static final int MAX_WAKEUP_NETWORK_RETRY_INTERVAL = 8 * 60 * 2;

    public static void useCustomServerURL(String serverUrlBase, String deviceServerUrl) {
        API_SERVER_URL_BASE = serverUrlBase;
        API_URL_GET_DEVICE_SERVER = deviceServerUrl;
        API_URL_REGISTER_DEVICE = API_SERVER_URL_BASE + "/api/register";
        API_URL_JOIN_GROUP      = API_SERVER_URL_BASE + "/api/joinGroup";
        API_URL_QUIT_GROUP      = API_SERVER_URL_BASE + "/api/quitGroup";
    }

    private static int wakeUpNetworkRetryInterval = MIN_WAKEUP_NETWORK_RETRY_INTERVAL;

    public static int getWakeUpNetworkRetryInterval() {
        int ret;
        // The returned delay doubles after each call until it reaches the cap: 15, 30, 60, 120,
        // 240, 480, 960. From then on it returns 960 every time. At 960 the field briefly doubles
        // to 1920, and the next call clamps it back.
        if (wakeUpNetworkRetryInterval > MAX_WAKEUP_NETWORK_RETRY_INTERVAL) {
            wakeUpNetworkRetryInterval = MAX_WAKEUP_NETWORK_RETRY_INTERVAL;
            ret = wakeUpNetworkRetryInterval;
        } else {
            ret = wakeUpNetworkRetryInterval;
            wakeUpNetworkRetryInterval *= 2;
        }
        return ret;
    }

    public static void resetWakeUpNetworkRetryInterval() {
        // ClientThread calls this after a successful connect.
        wakeUpNetworkRetryInterval = MIN_WAKEUP_NETWORK_RETRY_INTERVAL;
    }

}
