package org.evtevel.lib;

import android.widget.FrameLayout;

/**
 * Holds what video playback works with: the activity, through which work is posted to the GL
 * thread, and the frame layout that video views go into.
 */
public class Cocos2dxVideoHelper {
	final GameActivityCallback callback;
	final FrameLayout layout;

	Cocos2dxVideoHelper(Cocos2dxActivity activity, FrameLayout layout) {
		// The activity is kept only as a GameActivityCallback, so Cocos2dxActivity must implement
		// that interface.
		this.callback = activity;
		this.layout = layout;
	}
}
