package com.zallarix.pushservice.sdk.global.apidata;

/**
 * Fields are filled by name through Gson, so their names must match the keys in
 * the register reply.
 */
public class APIRegisterResponse {
    public String deviceId;
    public String encryptionKey;
    public APIGroupInfo[] groups;

    public class APIGroupInfo {
        public String id;
        public String encryptionKey;
    }
}
