/*
 * Notification title, text, an intent string with its extras string, and a silent flag, made
 * Serializable for Java serialization.
 */
package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

public class CommonContentMessage implements Serializable {
    public String notificationTitle;
    public String notificationText;
    public String intentExtras;
    public String intent;
    public boolean silent;

    public CommonContentMessage() {
        silent = false;
    }
}
