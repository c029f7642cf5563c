package com.zallarix.e;

/**
 * Receives the outcome of startSetup; exactly one method per setup.
 */
public interface SetupListener {

	/**
	 * 初始化成功
	 * 
	 */
	void onSetupSucceeded();

	/**
	 * 初始化失败
	 * 
	 * @param result
	 */
	void onSetupFailed(int errorCode, Object result);

}
