/*
 * A Runnable that calls the view's nativeOnAttachWithIME, so the call can be posted as a task.
 */
package org.evtevel.lib;

class AttachImeTask implements Runnable {
	
	final Cocos2dxGLSurfaceView view;
	
	AttachImeTask(Cocos2dxGLSurfaceView in_view) {
		view = in_view;
	}
	
	@Override
	public void run()
	{
		view.nativeOnAttachWithIME();
	}
}
