package org.evtevel.lib;

class TouchDownTask implements Runnable {
	final Cocos2dxGLSurfaceView view;
	final int id;
	final float x;
	final float y;
	
	/**
	 * Values are captured at construction, so run forwards id, x and y as they were when posted.
	 */
	TouchDownTask(Cocos2dxGLSurfaceView in_view, int in_id, float in_x, float in_y) {
		view = in_view;
		id = in_id;
		x = in_x;
		y = in_y;
	}
	
	@Override
	public void run()
	{
		view.mRenderer.handleActionDown(id, x, y);
	}
}
