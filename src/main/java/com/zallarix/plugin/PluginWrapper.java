package com.zallarix.plugin;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;

/**
 * Hands the plugins' work to the two threads they need: results go to the engine on the GL
 * thread, SDK calls and dialogs go to the main thread.
 */
public class PluginWrapper {

	/**
	 * Null until init, so runOnMainThread and post throw before init.
	 */
	static Handler sMainThreadHandler = null;
	static GLSurfaceView sGLSurfaceView = null;

	public static void init(Activity activity) {
		sMainThreadHandler = new Handler(activity.getMainLooper());
	}

	public static void setGLSurfaceView(GLSurfaceView view) {
		sGLSurfaceView = view;
	}

	/**
	 * Runs on the GL thread through the view's queue; before the view is set, runs at once.
	 */
	public static void runOnGLThread(Runnable r) {
		if (sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(r);
		} else {
			// Before setGLSurfaceView, the runnable runs on the caller's thread.
			r.run();
		}
	}

	public static void runOnMainThread(Runnable r) {
		sMainThreadHandler.post(r);
	}

	/**
	 * Same as runOnMainThread.
	 */
	public static void post(Runnable r) {
		sMainThreadHandler.post(r);
	}
}
