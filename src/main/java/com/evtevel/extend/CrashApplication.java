/*
 * Application entry point that runs the base setup, then installs the CrashHandler singleton with
 * the application context.
 */
package com.evtevel.extend;

import com.zallarix.lib.app.BaseApplication;

public class CrashApplication extends BaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
	}
}
