package org.evtevel.lib;

/**
 * Carries a key code to the renderer, run on the GL thread.
 */
class KeyDownTask implements Runnable {
	
	final Cocos2dxGLSurfaceView view;
	final int value;
	
	KeyDownTask(Cocos2dxGLSurfaceView in_view,int in_value)
	{
		view=in_view;
		value=in_value;
	}
	
	@Override
	public void run()
	{
		// Passes the stored value to handleKeyDown when run.
		view.mRenderer.handleKeyDown(value);
	}
}
