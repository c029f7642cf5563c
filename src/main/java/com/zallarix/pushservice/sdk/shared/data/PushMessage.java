package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

/**
 * A message from the push server, read from its msgpack map by field name. type 1 carries a
 * payload encrypted (AES/CBC, iv) with the device's or the group's key, type 2 an action for the
 * service; style 1 is a common message (payload: a CommonContentMessage), style 2 a custom one.
 */
public class PushMessage implements Serializable {
    /**
     * Fields are matched to map keys by name, so renaming one loses its value.
     */
    public int style;
    public int type;
    public int action;
    public boolean isGroup;
    public String targetId;
    public String iv;
    public byte[] payload;
    public String packageName;
    public CommonContentMessage commonContentMessage;
}
