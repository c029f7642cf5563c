package com.zallarix.pushservice.sdk;

/**
 * What a PushEventHandler answers for a common message: digested when the handler has shown the
 * message itself, else the icon for the notification the SDK posts (-1: the app's icon).
 */
public class NotificationSettings {

	/**
	 * Left at both defaults, the SDK posts the notification with the app's icon.
	 */
	public boolean digested = false;

	public int smallIconResId = -1;

}
