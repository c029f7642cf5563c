/*
 * An edit text that consumes every key-down event after passing it to EditText, and on the back
 * key moves focus to the GL surface view.
 */
package org.evtevel.lib;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyAwareEditText extends EditText {
	private Cocos2dxGLSurfaceView glSurfaceView;
	
	public KeyAwareEditText(Context context) {
		super(context);
	}

	public void setCocos2dxGLSurfaceView(Cocos2dxGLSurfaceView view) {
		this.glSurfaceView = view;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// glSurfaceView must be set through setCocos2dxGLSurfaceView before a back press, or this
		// dereferences null.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			glSurfaceView.requestFocus();
		}
		return true;
	}
}
