/*
 * Forwards one touch-move event to the renderer's handleActionMove as parallel arrays of pointer
 * ids and x and y positions.
 */
package org.evtevel.lib;

class TouchMoveTask implements Runnable {

	final Cocos2dxGLSurfaceView view;
	final int[] ids;
	final float[] xs;
	final float[] ys;
	
	/**
	 * The three arrays are stored as given and share the same pointer index.
	 */
	TouchMoveTask(Cocos2dxGLSurfaceView in_view, int[] in_ids, float[] in_xs, float[] in_ys) {
		view=in_view;
		ids=in_ids;
		xs=in_xs;
		ys = in_ys;
	}
	
	@Override
	public void run()
	{
		view.mRenderer.handleActionMove(ids,xs,ys);
	}

}
