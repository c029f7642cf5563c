/*
 * A Runnable that calls the view's nativeOnDetachWithIME with argument 2, so the call can be
 * posted as a task.
 */
package org.evtevel.lib;

class DetachImeTask implements Runnable {
	
	final Cocos2dxGLSurfaceView view;
	
	DetachImeTask(Cocos2dxGLSurfaceView in_view) {
		view = in_view;
	}
	
	@Override
	public void run()
	{
		view.nativeOnDetachWithIME(2);
	}
}
