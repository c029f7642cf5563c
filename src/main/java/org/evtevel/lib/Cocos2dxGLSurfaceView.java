/*
 * The constructor publishes the view, the text input handler and the message handler as statics,
 * so the engine's static calls reach the most recent view. Edit-box commands become numbered
 * messages on sHandler for the main thread, while touches, keys, text and IME changes are wrapped
 * in Runnables and queued on the GL thread, where the renderer and natives run.
 * setCocos2dxRenderer must come before any input, since every queued task uses mRenderer. sEditBox
 * and sEditBoxWatcher must be assigned before setEditBoxState or notifyTextChanged runs.
 */
package org.evtevel.lib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

/**
 * The game's GL view: draws through Cocos2dxRenderer and queues touches, keys, accelerometer
 * values, IME text and the edit box's edits on the GL thread for the engine.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	/**
	 * queueAccelerometer goes through this, so calling it before any view is built throws
	 * NullPointerException.
	 */
	static Cocos2dxGLSurfaceView sGLSurfaceView;
	// Runs the keyboard and edit-box commands (EditTextMessageHandler) on the main thread.
	static Handler sHandler;
	static TextInputHandler sTextInputWrapper;
	static EditText sEditBox;
	static InputTextWatcher sEditBoxWatcher;

	/**
	 * Null until setCocos2dxRenderer; the view's queued tasks call through it.
	 */
	Cocos2dxRenderer mRenderer;
	KeyAwareEditText mEditText;
	/**
	 * A WeakReference does not keep the activity from being garbage collected.
	 */
	WeakReference<Activity> mActivityRef;
	RelativeLayout mContainerLayout;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		// GLSurfaceView requires the client version to be set before setRenderer.
		this.setEGLContextClientVersion(2);
		this.setFocusableInTouchMode(true);
		sGLSurfaceView = this;
		sTextInputWrapper = new TextInputHandler(this);
		sHandler = new EditTextMessageHandler(this);
	}

	public static void queueAccelerometer(final float x, final float y, final float z, final long timestamp) {
		sGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				Cocos2dxAccelerometer.onSensorChanged(x, y, z, timestamp);
			}
		});
	}

	public void setActivity(Activity activity) {
		this.mActivityRef = new WeakReference<Activity>(activity);
	}

	/** The layout the edit box is added to. */
	public void setLayout(RelativeLayout layout) {
		this.mContainerLayout = layout;
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		this.mRenderer = renderer;
		// GLSurfaceView accepts setRenderer only once per view, and the call starts its GL thread.
		this.setRenderer(renderer);
	}

	public KeyAwareEditText getCocos2dxEditText() {
		return this.mEditText;
	}

	public void setCocos2dxEditText(KeyAwareEditText editText) {
		this.mEditText = editText;
		editText.setOnEditorActionListener(sTextInputWrapper);
		editText.setCocos2dxGLSurfaceView(this);
		// Focus returns to this view so back and menu keys reach onKeyDown.
		this.requestFocus();
	}

	@Override
	public void onResume() {
		super.onResume();
		// super.onResume restarts the GL thread first, then the resume runs on it.
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnResume();
			}
		});
	}

	@Override
	public void onPause() {
		// Here the task is queued before super.onPause pauses the GL thread, the reverse of
		// onResume's order.
		this.queueEvent(new RendererPauseTask(this));
		super.onPause();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// Only the size is stored; onSurfaceCreated later passes it to nativeInit.
		this.mRenderer.setScreenWidthAndHeight(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fresh arrays for every event, as TouchMoveTask keeps them by reference.
		final int count = event.getPointerCount();
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		// For the DOWN and UP actions this is the pointer that changed: with two fingers down and
		// the second lifted, index is 1 and ids[1] ends.
		final int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			this.queueEvent(new TouchDownTask(this, ids[index], xs[index], ys[index]));
			break;
		case MotionEvent.ACTION_MOVE:
			// A move hands over every pointer, a down or up only the changed one.
			this.queueEvent(new TouchMoveTask(this, ids, xs, ys));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			this.queueEvent(new Runnable() {
				@Override
				public void run() {
					mRenderer.handleActionUp(ids[index], xs[index], ys[index]);
				}
			});
			break;
		case MotionEvent.ACTION_CANCEL:
			this.queueEvent(new Runnable() {
				@Override
				public void run() {
					mRenderer.handleActionCancel(ids, xs, ys);
				}
			});
			break;
		}
		// Every event is consumed, so the rest of the gesture keeps coming here; unhandled action
		// types are dropped.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true keeps back and menu from the default handling; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			this.queueEvent(new KeyDownTask(this, keyCode));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			this.queueEvent(new KeyUpTask(this, keyCode));
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Called by the engine: shows the keyboard on the hidden edit text, filled with the engine's text. */
	public static void openIMEKeyboard() {
		// The engine's text is read on the calling thread before the message is posted with code
		// 2.
		sHandler.obtainMessage(2, Cocos2dxRenderer.nativeGetContentText()).sendToTarget();
	}

	/** Called by the engine: hides the keyboard. */
	public static void closeIMEKeyboard() {
		sHandler.sendEmptyMessage(3);
	}

	// Called by the engine: its own edit box, one command of EditTextMessageHandler each.

	public static void createEditBox() {
		sHandler.sendEmptyMessage(111);
	}

	public static void newEditBox() {
		sHandler.sendEmptyMessage(124);
	}

	public static void setEditBoxMaxLength(int maxLength) {
		// Numbers go in arg1 and arg2, strings in obj, booleans as 1 or 0.
		sHandler.obtainMessage(101, maxLength, 0).sendToTarget();
	}

	public static void setEditBoxText(String text) {
		sHandler.obtainMessage(102, text).sendToTarget();
	}

	public static void setEditBoxFont(String fontName) {
		sHandler.obtainMessage(103, fontName).sendToTarget();
	}

	public static void setEditBoxFontSize(int size) {
		sHandler.obtainMessage(104, size, 0).sendToTarget();
	}

	public static void setEditBoxFontColor(int textColor, int hintColor) {
		sHandler.obtainMessage(105, textColor, hintColor).sendToTarget();
	}

	public static void setEditBoxFocus(boolean focus, boolean multiline, boolean needDetach) {
		// Three booleans do not fit arg1 and arg2, so they go in the message's Bundle; the handler
		// must read these same keys.
		Message msg = sHandler.obtainMessage(106);
		msg.getData().putBoolean("focus", focus);
		msg.getData().putBoolean("multiline", multiline);
		msg.getData().putBoolean("needDetach", needDetach);
		msg.sendToTarget();
	}

	public static void setEditBoxAlignment(int hAlign, int vAlign) {
		sHandler.obtainMessage(107, hAlign, vAlign).sendToTarget();
	}

	public static void setEditBoxPassword(boolean password) {
		sHandler.obtainMessage(108, password ? 1 : 0, 0).sendToTarget();
	}

	public static void setEditBoxRect(int posX, int posY, int width, int height) {
		// Four ints likewise go in the Bundle under these keys.
		Message msg = sHandler.obtainMessage(109);
		msg.getData().putInt("posX", posX);
		msg.getData().putInt("posY", posY);
		msg.getData().putInt("width", width);
		msg.getData().putInt("height", height);
		msg.sendToTarget();
	}

	public static void setEditBoxHint(String hint) {
		sHandler.obtainMessage(110, hint).sendToTarget();
	}

	public static void setEditBoxCursor(int position) {
		sHandler.obtainMessage(112, position, 0).sendToTarget();
	}

	public static void setEditBoxSelection(int start, int end) {
		sHandler.obtainMessage(113, start, end).sendToTarget();
	}

	public static void setEditBoxTextMenuEnabled(boolean enabled) {
		sHandler.obtainMessage(125, enabled ? 1 : 0, 0).sendToTarget();
	}

	public void insertText(String text) {
		this.queueEvent(new InsertTextTask(this, text));
	}

	public void deleteBackward() {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleDeleteBackward();
			}
		});
	}

	/**
	 * Focus shows the edit box, relays its edits (sEditBoxWatcher), opens the keyboard and tells the
	 * engine the IME attached; no focus hides them again and, with needDetach, tells it the IME left.
	 */
	public void setEditBoxState(boolean focus, boolean multiline, boolean needDetach) {
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Removing the watcher first means re-adding it never registers it twice; without focus,
		// edits stop reaching the engine.
		sEditBox.removeTextChangedListener(sEditBoxWatcher);
		if (focus) {
			// Integer.MAX_VALUE lifts the line limit for multiline input.
			sEditBox.setMaxLines(multiline ? Integer.MAX_VALUE : 1);
			sEditBox.setVisibility(View.VISIBLE);
			sEditBox.addTextChangedListener(sEditBoxWatcher);
			sEditBox.setOnEditorActionListener(sEditBoxWatcher);
			sEditBox.requestFocus();
			imm.showSoftInput(sEditBox, 0);
			this.queueEvent(new AttachImeTask(this));
		} else {
			imm.hideSoftInputFromWindow(sEditBox.getWindowToken(), 0);
			sEditBox.setVisibility(View.INVISIBLE);
			this.requestFocus();
			// Without needDetach the box hides but the engine is not told the IME left.
			if (needDetach) {
				this.queueEvent(new DetachImeTask(this));
			}
		}
	}

	/** Input ended from the keyboard's action key: the engine learns the IME left. */
	public void finishInput() {
		this.queueEvent(new DetachImeTask(this));
	}

	public void insertText(String oldText, String text, int start, int count) {
		// Inserting "ab" at 3 becomes replaceText(oldText, "ab", 3, 0, 2), nothing replaced.
		this.replaceText(oldText, text, start, 0, count);
	}

	public void deleteText(String oldText, int start, int before) {
		// Deleting 2 characters at 5 becomes replaceText(oldText, "", 5, 2, 0).
		this.replaceText(oldText, "", start, before, 0);
	}

	/** The edit box's text oldText had before characters at start replaced by count characters of text. */
	public void replaceText(final String oldText, final String text, final int start, final int before, final int count) {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeReplaceText(oldText, text, start, before, count);
			}
		});
	}

	public void notifyTextChanged() {
		// The text is read off the view on the calling thread; the GL thread gets only that
		// string.
		final String text = sEditBox.getText().toString();
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnTextChanged(text);
			}
		});
	}

	/**
	 * These are implemented in the engine's native library and called on the GL thread through the
	 * queued tasks.
	 */
	static native void nativeOnAttachWithIME();
	static native void nativeOnDetachWithIME(int reason);
	private static native void nativeReplaceText(String oldText, String text, int start, int before, int count);
	private static native void nativeOnTextChanged(String text);
}
