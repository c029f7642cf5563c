package com.zallarix.lib.log;

import android.util.Log;

/**
 * Debug log of the image library. Callers check isEnabled() before building a message; it follows
 * the "ZallarixLib" log tag's level (adb shell setprop log.tag.ZallarixLib DEBUG).
 */
public class Logger {

	public static boolean isEnabled() {
		// Only the "ZallarixLib" tag's level decides this; log() writes under the caller's tag.
		return Log.isLoggable("ZallarixLib", Log.DEBUG);
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
