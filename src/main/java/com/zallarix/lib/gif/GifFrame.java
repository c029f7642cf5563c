package com.zallarix.lib.gif;

import android.graphics.Bitmap;

/**
 * 存储每一帧图像和循环时每一帧图形停留时长
 */
public class GifFrame {

	/**
	 * Covers the whole logical screen, not just the frame's sub-rectangle.
	 */
	public Bitmap bitmap; // frame image

	public int delay; // frame delay in ms

	public GifFrame(Bitmap bitmap, int delay) {

		super();

		this.bitmap = bitmap;

		this.delay = delay;

	}

}
