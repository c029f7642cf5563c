package org.evtevel.lib;

/**
 * Queued to the GL thread, where the renderer's natives must run.
 */
class RendererPauseTask implements Runnable {
	final Cocos2dxGLSurfaceView view;

	RendererPauseTask(Cocos2dxGLSurfaceView view) {
		this.view=view;
	}

	@Override
	public void run()
	{
		// run calls mRenderer.handleOnPause and does nothing else.
		view.mRenderer.handleOnPause();
	}
}
