/*
 * Holds a push group's id, encryption key and a status code from the STATUS_ constants, and stores
 * whole group maps as JSON through Gson. parse gives an empty map for null or blank text.
 */
package com.zallarix.pushservice.sdk.shared.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class GroupInfo {
    public static final int STATUS_TO_REMOVE =0;
    public static final int STATUS_TO_JOIN=1;
    public static final int STATUS_TO_QUIT=2;
    public static final int STATUS_JOINED=4;
    public static final int STATUS_QUITTED=5;
    public String id;
    public String encryptionKey;
    public int status;

    /**
     * Reads "id:status" text. "g1:4:key" gives id g1 and status 4 and ignores the key, so reading
     * toString output loses its key. Fewer than two parts, or a status that is not a number,
     * throws.
     */
    public GroupInfo(String groupData){
        final String[] parts=groupData.split(":");
        this.id=parts[0];
        this.status=Integer.parseInt(parts[1]);
    }

    public GroupInfo(String id,int status,String encryptionKey){
        this.id=id;
        this.status=status;
        this.encryptionKey=encryptionKey;
    }

    @Override
    public String toString() {
        return id+":"+status+":"+encryptionKey;
    }

    public static String serialize(Map<String,GroupInfo> groups) {
        return new Gson().toJson(groups);
    }

    public static HashMap<String,GroupInfo> parse(String stored) {
        if(stored==null||stored.trim().length()==0)
            return new HashMap<String,GroupInfo>();
        return new Gson().fromJson(stored,new TypeToken<HashMap<String,GroupInfo>>(){}.getType());
    }
}
