package org.evtevel.lib;

class SetTextSizeTask implements Runnable {
	final Cocos2dxGLSurfaceView view;
	final int size;
	final float x;
	final float y;
	
	/**
	 * Values are captured at construction, so run forwards size, x and y as they were when posted.
	 */
	SetTextSizeTask(Cocos2dxGLSurfaceView in_view, int in_size, float in_x, float in_y) {
		view = in_view;
		size = in_size;
		x = in_x;
		y = in_y;
	}
	
	@Override
	public void run()
	{
		view.mRenderer.handleTouch(size, x, y);
	}
}
