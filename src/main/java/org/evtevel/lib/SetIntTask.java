package org.evtevel.lib;

class SetIntTask implements Runnable {
	
	final Cocos2dxGLSurfaceView view;
	final int value;
	
	SetIntTask(Cocos2dxGLSurfaceView in_view,int in_value)
	{
		view=in_view;
		value=in_value;
	}
	
	@Override
	public void run()
	{
		// Passes the stored value to setScreenOrientation when run.
		view.mRenderer.setScreenOrientation(value);
	}
}
