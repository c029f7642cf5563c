package org.evtevel.lib;

class RendererDrawTask implements Runnable {
	final Cocos2dxGLSurfaceView view;

	RendererDrawTask(Cocos2dxGLSurfaceView view) {
		this.view=view;
	}

	@Override
	public void run()
	{
		// run calls mRenderer.onPause2 and does nothing else.
		view.mRenderer.onPause2();
	}
}
