package org.evtevel.lib;

class SetIntTask2 implements Runnable {

	final Cocos2dxGLSurfaceView view;
	final int value;
	
	SetIntTask2(Cocos2dxGLSurfaceView in_view, int in_value) {
		view=in_view;
		value=in_value;
	}
	@Override
	public void run()
	{
		// Passes the stored value to mRenderer.handleValue when run.
		view.mRenderer.handleValue(value);
	}
}
