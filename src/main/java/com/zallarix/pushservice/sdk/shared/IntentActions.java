/*
 * Action strings shared by the SDK's intents; each value is a common package prefix plus the
 * constant's own name. ServiceAppSelector queries receivers of INVOKE_PUSH_SERVICE to find the
 * apps that carry the SDK.
 */
package com.zallarix.pushservice.sdk.shared;

public class IntentActions {
    public static final String BIND_PUSH_APPLICATION="com.zallarix.pushservice.sdk.action.BIND_PUSH_APPLICATION";
    public static final String START_PUSH_SERVICE="com.zallarix.pushservice.sdk.action.START_PUSH_SERVICE";
    public static final String INVOKE_PUSH_SERVICE="com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE";
    public static final String JOIN_GROUPS="com.zallarix.pushservice.sdk.action.JOIN_GROUPS";
    public static final String QUIT_GROUPS="com.zallarix.pushservice.sdk.action.QUIT_GROUPS";
    public static final String RETRY_NETWORK="com.zallarix.pushservice.sdk.action.RETRY_NETWORK";
    public static final String ACTION_PING_WAKE="com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE";
}
