package com.zallarix.pushservice.sdk.global.apidata;

/**
 * The push server's JSON reply to /api/joinGroup.
 */
public class APIJoinGroupResponse {
    /**
     * Each field takes the JSON value of the same name.
     */
    public boolean success;
    public String id;
    public String encryptionKey;
    public String error;
}
