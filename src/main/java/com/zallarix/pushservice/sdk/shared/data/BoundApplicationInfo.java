package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

/**
 * What the push service tells an application it has bound: the device id it is reached by.
 */
public class BoundApplicationInfo implements Serializable {
    /**
     * The service and the applications must share this class's layout to read it.
     */
    public String deviceId;
}
