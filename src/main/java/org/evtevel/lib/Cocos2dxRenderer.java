package org.evtevel.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view's renderer: hands the surface, each frame and the input events that the view queues
 * on the GL thread to the engine's natives. The GL10 and EGLConfig arguments are not used.
 */
public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
	/**
	 * Set by setScreenWidthAndHeight. onSurfaceCreated hands this size to nativeInit, so it must
	 * be set before the surface exists, or the engine starts at 0 by 0.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	public void setScreenWidthAndHeight(int width, int height) {
		this.mScreenWidth = width;
		this.mScreenHeight = height;
	}

	/**
	 * GLSurfaceView calls this again whenever the EGL context is recreated, so nativeInit can run
	 * more than once in a process.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The engine starts with the view's size, as the view last reported it.
		nativeInit(this.mScreenWidth, this.mScreenHeight);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Every size change goes to the engine, including the first one, which follows
		// onSurfaceCreated.
		nativeOnSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	/** A touch down (TouchDownTask). */
	public void handleActionDown(int id, float x, float y) {
		nativeTouchesBegin(id, x, y);
	}

	/**
	 * A touch up. Like the other handlers, it must run on the GL thread.
	 */
	public void handleActionUp(int id, float x, float y) {
		nativeTouchesEnd(id, x, y);
	}

	/** A touch move (TouchMoveTask). */
	public void handleActionMove(int[] ids, float[] xs, float[] ys) {
		nativeTouchesMove(ids, xs, ys);
	}

	/**
	 * A touch cancel. The three arrays are read by the same index, one entry per pointer.
	 */
	public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
		nativeTouchesCancel(ids, xs, ys);
	}

	/** A key down (KeyDownTask); the value is the key code. */
	public void handleKeyDown(int keyCode) {
		nativeKeyEvent(keyCode, true);
	}

	/** A key up (KeyUpTask); the value is the key code. */
	public void handleKeyUp(int keyCode) {
		nativeKeyEvent(keyCode, false);
	}

	/** Text typed through the IME (InsertTextTask). */
	public void insertText(String text) {
		nativeInsertText(text);
	}

	/**
	 * A backspace from the IME.
	 */
	public void handleDeleteBackward() {
		nativeDeleteBackward();
	}

	/** The view paused (RendererPauseTask): music and effects pause with the game. */
	public void handleOnPause() {
		Cocos2dxHelper.onEnterBackground();
		nativeOnPause();
	}

	/** The view resumed: music and effects the game did not pause itself play on. */
	public void handleOnResume() {
		Cocos2dxHelper.onEnterForeground();
		nativeOnResume();
	}

	/**
	 * The natives are static, so they act on engine state rather than on this renderer instance.
	 */
	private static native void nativeInit(int width, int height);
	private static native void nativeOnSurfaceChanged(int width, int height);
	private static native void nativeRender();
	private static native void nativeTouchesBegin(int id, float x, float y);
	private static native void nativeTouchesEnd(int id, float x, float y);
	private static native void nativeTouchesMove(int[] ids, float[] xs, float[] ys);
	private static native void nativeTouchesCancel(int[] ids, float[] xs, float[] ys);
	private static native void nativeKeyEvent(int keyCode, boolean isPressed);
	private static native void nativeInsertText(String text);
	private static native void nativeDeleteBackward();
	private static native void nativeOnPause();
	private static native void nativeOnResume();
	/** The engine's text of the input field that has the IME. */
	static native String nativeGetContentText();
}
