package com.zallarix.pushservice.sdk.global.apidata;

/**
 * The push server's JSON reply to /api/quitGroup.
 */
public class APIQuitGroupResponse {
    /**
     * Same shape as the join reply, without an encryptionKey.
     */
    public boolean success;
    public String id;
    public String error;
}
