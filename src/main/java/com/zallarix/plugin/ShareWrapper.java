/*
 * Moves plugin results onto the GL thread: each post method wraps the adapter, result code and
 * payload in a task passed to PluginWrapper.runOnGLThread. Share results carry a message string,
 * while login and misc results carry a string table; the native methods take the plugin class name
 * alongside these.
 */
package com.zallarix.plugin;

import java.util.Hashtable;

public class ShareWrapper {
	
	public static void postShareResult(final InterfaceShare mAdapter, final int result, final String msg) {
		PluginWrapper.runOnGLThread(new ShareResultTask(mAdapter, result, msg));
	}
	static native void nativeOnShareResult(String pluginClassName,
			int result, String msg);
	
	public static void postLoginResult(final InterfaceShare mAdapter,
			final int result, final Hashtable<String, String> data) {
    	
    	PluginWrapper.runOnGLThread(new LoginResultTask(mAdapter, result, data));
	}
	/**
	 * nativeOnLoginResult
	 */
	static native void nativeOnLoginResult(final String pluginClassName, final int result,
			final Hashtable<String, String> data);

	public static void postMiscResult(final InterfaceShare mAdapter,
			final int result, final Hashtable<String, String> data) {
    	PluginWrapper.runOnGLThread(new MiscResultTask(mAdapter, result, data));
	}
	/**
	 * nativeOnMiscResult
	 */
	static native void nativeOnMiscResult(final String pluginClassName, final int result,
			final Hashtable<String, String> data);
}
