/*
 * Moves video size changes onto the GL thread: width and height, with the helper, are wrapped in a
 * VideoSizeChangedRunnable and queued through the helper's callback.
 */
package org.evtevel.lib;

class VideoSizeForwarder implements VideoSizeListener {
	final Cocos2dxVideoHelper videoHelper;

	VideoSizeForwarder(Cocos2dxVideoHelper videoHelper) {
		this.videoHelper = videoHelper;
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		this.videoHelper.callback
				.runOnGLThread(new VideoSizeChangedRunnable(videoHelper,width, height));
	}
}
