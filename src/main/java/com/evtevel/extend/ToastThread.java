/*
 * Shows the crash toast on a new thread, which must prepare and run its own Looper for the toast
 * to display.
 */
package com.evtevel.extend;

import android.os.Looper;
import android.widget.Toast;

class ToastThread extends Thread {
	final CrashHandler crashHandler;
	
	ToastThread(CrashHandler crashHandler) {
		super();
		this.crashHandler = crashHandler;
	}

	public void run() {
		Looper.prepare();
		Toast.makeText(this.crashHandler.context, "Sorry, Application catched exceptions, will exit!",Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
