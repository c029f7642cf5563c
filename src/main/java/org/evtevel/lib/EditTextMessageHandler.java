/*
 * Applies edit-box and soft-keyboard requests, sent as Message codes, on the thread that runs this
 * Handler. Codes 2 and 3 show or hide the keyboard for glView.mEditText. The other handled codes
 * set up the shared static Cocos2dxGLSurfaceView.sEditBox. Code 111 creates that box, and most of
 * the configuring codes use it without a null check, so 111 must be handled before them. Codes not
 * listed are ignored.
 */
package org.evtevel.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.evtevel.lib.apidepend.DYAPIDependFunc;

class EditTextMessageHandler extends Handler {
	final Cocos2dxGLSurfaceView glView;
	
	EditTextMessageHandler(Cocos2dxGLSurfaceView theView) {
		glView = theView;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what) {
		case 2:
		{
			if (glView.mEditText != null) {
				// The text is replaced and the keyboard shown only when the edit text accepts
				// focus.
				if (glView.mEditText.requestFocus()) {
					// The watcher is detached while the text is set, so this change made by code
					// is not passed back through sTextInputWrapper as user input. It is reattached
					// afterwards.
					glView.mEditText.removeTextChangedListener(Cocos2dxGLSurfaceView.sTextInputWrapper);
					glView.mEditText.setText("");
					final String text = (String) msg.obj;
					glView.mEditText.append(text);
					Cocos2dxGLSurfaceView.sTextInputWrapper.setComposingText(text);
					glView.mEditText.addTextChangedListener(Cocos2dxGLSurfaceView.sTextInputWrapper);
					
					//弹出虚拟键盘
					InputMethodManager imm = (InputMethodManager) Cocos2dxGLSurfaceView.sGLSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(glView.mEditText, 0);
					Log.d("GLSurfaceView", "showSoftInput");
				}
			}
			break;
		}
		
		case 3: 
		{
			if (glView.mEditText != null) {
				// The watcher is detached before hiding so text changes during hiding do not reach
				// sTextInputWrapper; focus then returns to the GL view.
				glView.mEditText.removeTextChangedListener(Cocos2dxGLSurfaceView.sTextInputWrapper);
				InputMethodManager imm = (InputMethodManager) Cocos2dxGLSurfaceView.sGLSurfaceView.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(glView.mEditText.getWindowToken(), 0);
				glView.requestFocus();
				Log.d("GLSurfaceView", "HideSoftInput");
			}
			break;
			
		}
		
		case 101:
		{
			int maxLength = msg.arg1;
			// A positive arg1 caps the length, so 20 allows at most 20 characters. Zero or a
			// negative value clears every filter and removes the limit.
			if (maxLength > 0) {
				Cocos2dxGLSurfaceView.sEditBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
			} else {
				Cocos2dxGLSurfaceView.sEditBox.setFilters(new InputFilter[0]);
			}
			break;
		}
		
		case 102:
		{
			String sInput = (String) msg.obj;
			Cocos2dxGLSurfaceView.sEditBox.setText(sInput);
			break;
		}
				
		case 103:
		{
			Typeface _fontname;
			// The bundled bold font is tried first; if loading it throws, msg.obj is used as a
			// system font family name.
			try {
				_fontname = TypefaceCache.getTypeface(glView.mActivityRef.get(), "HelveticaNeue-Bold.ttf");
			} catch (Exception ex) {
				// fall back to the font name sent with the message
				_fontname = Typeface.create((String)msg.obj, Typeface.NORMAL);
			}
			Cocos2dxGLSurfaceView.sEditBox.setTypeface(_fontname);
			break;
		}
		
		case 104:
		{
			int sizeFont = msg.arg1;
			// arg1 is read as pixels, not as scaled units.
			Cocos2dxGLSurfaceView.sEditBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont);
			break;	
		}
		
		case 105:
		{
			int clrFont = msg.arg1;
			int clrHint = msg.arg2;
			// Both colours arrive as packed ARGB ints, the text colour in arg1 and the hint colour
			// in arg2.
			Cocos2dxGLSurfaceView.sEditBox.setTextColor(clrFont);
			Cocos2dxGLSurfaceView.sEditBox.setHintTextColor(clrHint);
			break;		
		}
		
		case 106:
		{
			Bundle bundle =  msg.getData();
			// Bundle.getBoolean reads any missing key as false.
			final boolean _bFocus = bundle.getBoolean("focus");
			final boolean _bMultiline = bundle.getBoolean("multiline");
			final boolean _bNeedDetach = bundle.getBoolean("needDetach");

			glView.setEditBoxState(_bFocus, _bMultiline, _bNeedDetach);
			break;
		}
		
		case 107:
		{
			// map alignment indices (0/1/2) to Gravity flags; other values are used as given
			int horizontalGravity = Gravity.CENTER_HORIZONTAL;
			int hAlign = msg.arg1;
			int vAlign = msg.arg2;
			// For example, hAlign 2 with vAlign 0 gives RIGHT | TOP, and hAlign 1 keeps
			// CENTER_HORIZONTAL. Values outside 0 to 2 on either axis pass through as raw Gravity
			// bits.
			switch (hAlign) {
			case 0:
				horizontalGravity = Gravity.LEFT;
				break;
			case 1:
				break;
			case 2:
				horizontalGravity = Gravity.RIGHT;
				break;
			default:
				horizontalGravity = hAlign;
				break;
			}
			switch (vAlign) {
			case 0:
				vAlign = Gravity.TOP;
				break;
			case 1:
				vAlign = Gravity.CENTER_VERTICAL;
				break;
			case 2:
				vAlign = Gravity.BOTTOM;
				break;
			default:
				break;
			}
			Cocos2dxGLSurfaceView.sEditBox.setGravity(vAlign | horizontalGravity);
			break;
		}
		
		case 108:
		{
			// arg1 equal to 1 masks the text with PasswordMaskTransformation; any other value sets
			// no transformation, so the text shows plainly.
			if (msg.arg1 == 1) {
				Cocos2dxGLSurfaceView.sEditBox.setTransformationMethod(new PasswordMaskTransformation(glView));
			} else {
				Cocos2dxGLSurfaceView.sEditBox.setTransformationMethod(null);
			}
			break;
		}
		
		case 109:
		{
			Bundle data = msg.getData();
			int posX = data.getInt("posX");
			int posY = data.getInt("posY");
			// The current layout params are copied so their other settings survive, and posX and
			// posY become the left and top margins that place the box. This needs the box to have
			// layout params already, which code 111 gives it by adding it to the container.
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(Cocos2dxGLSurfaceView.sEditBox.getLayoutParams());
			marginParams.leftMargin = posX;
			marginParams.topMargin = posY;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			Cocos2dxGLSurfaceView.sEditBox.setLayoutParams(layoutParams);
			int width = data.getInt("width");
			int height = data.getInt("height");
			// Width and height are in pixels.
			Cocos2dxGLSurfaceView.sEditBox.setWidth(width);
			Cocos2dxGLSurfaceView.sEditBox.setHeight(height);
			Cocos2dxGLSurfaceView.sEditBox.requestLayout();
			break;
		}
		
		case 110:
		{
			// msg.obj must be non-null here because toString is called on it.
			String sHint = msg.obj.toString();
			Cocos2dxGLSurfaceView.sEditBox.setHint(sHint);
			break;
		}
			
		case 111:
		{
			// The box is created only once. Creation is skipped while the activity reference
			// yields null.
			if (Cocos2dxGLSurfaceView.sEditBox == null) {
				Cocos2dxActivity activity = (Cocos2dxActivity) glView.mActivityRef.get();
				if (activity != null) {
					Cocos2dxGLSurfaceView.sEditBox = new EditText(activity);
					Cocos2dxGLSurfaceView.sEditBox.setWidth(32);
					Cocos2dxGLSurfaceView.sEditBox.setHeight(32);
					// The 32 by 32 box has a transparent background and no padding, and it is
					// added invisible, so it takes input without being seen. A new
					// InputTextWatcher is made for it.
					Cocos2dxGLSurfaceView.sEditBox.setBackgroundColor(Color.argb(0, 0, 0, 0));
					Cocos2dxGLSurfaceView.sEditBox.setPadding(0, 0, 0, 0);
					Cocos2dxGLSurfaceView.sEditBox.requestLayout();
					Cocos2dxGLSurfaceView.sEditBox.setEnabled(true);
					glView.mContainerLayout.addView(Cocos2dxGLSurfaceView.sEditBox);
					Cocos2dxGLSurfaceView.sEditBox.setVisibility(View.INVISIBLE);
					Cocos2dxGLSurfaceView.sEditBoxWatcher = new InputTextWatcher(glView);
				}
			}
			break;
		}
		
		case 112:
		{
			int cursorPos = msg.arg1;
			int textLength;
			if (Cocos2dxGLSurfaceView.sEditBox.getText() == null) {
				textLength = 0;
			} else {
				textLength = Cocos2dxGLSurfaceView.sEditBox.getText().length();
			}
			// out-of-range positions move the cursor to the end
			int selection = cursorPos < 0 || cursorPos > textLength ? textLength : cursorPos;
			Cocos2dxGLSurfaceView.sEditBox.setSelection(selection);
			break;
		}
		
		case 113:
		{
			int selStart = msg.arg1;
			int selEnd = msg.arg2;
			int textLength;
			if (Cocos2dxGLSurfaceView.sEditBox.getText() == null) {
				textLength = 0;
			} else {
				textLength = Cocos2dxGLSurfaceView.sEditBox.getText().length();
			}
			// Each end is clamped on its own: with length 4, arg1 -1 and arg2 10 select 0 to 4.
			int start = selStart < 0 || selStart > textLength ? 0 : selStart;
			int end = selEnd < 0 || selEnd > textLength ? textLength : selEnd;
			Cocos2dxGLSurfaceView.sEditBox.setSelection(start, end);
			break;
		}
		
		case 124:
		{
			// Unlike 111, this runs only when a box already exists. It builds a new box with the
			// same setup and stores it in sEditBox and sEditBoxWatcher.
			if (Cocos2dxGLSurfaceView.sEditBox != null) {
				Cocos2dxActivity activity = (Cocos2dxActivity) glView.mActivityRef.get();
				if (activity != null) {
					Cocos2dxGLSurfaceView.sEditBox = new EditText(activity);
					Cocos2dxGLSurfaceView.sEditBox.setWidth(32);
					Cocos2dxGLSurfaceView.sEditBox.setHeight(32);
					Cocos2dxGLSurfaceView.sEditBox.setBackgroundColor(Color.argb(0, 0, 0, 0));
					Cocos2dxGLSurfaceView.sEditBox.setPadding(0, 0, 0, 0);
					Cocos2dxGLSurfaceView.sEditBox.requestLayout();
					Cocos2dxGLSurfaceView.sEditBox.setEnabled(true);
					glView.mContainerLayout.addView(Cocos2dxGLSurfaceView.sEditBox);
					Cocos2dxGLSurfaceView.sEditBox.setVisibility(View.INVISIBLE);
					Cocos2dxGLSurfaceView.sEditBoxWatcher = new InputTextWatcher(glView);
				}
			}
			break;
		}
		
		case 125:
		{
			int enabled = msg.arg1;
			// Above API level 10 the edit text menu is also toggled through DYAPIDependFunc. arg1
			// equal to 1 enables it, and any other value disables it.
			if (Build.VERSION.SDK_INT > 10) {
				if (enabled == 1) {
					Cocos2dxGLSurfaceView.sEditBox.setLongClickable(true);
					DYAPIDependFunc.setEdittextMenuVisible(Cocos2dxGLSurfaceView.sEditBox, true);
				} else {
					Cocos2dxGLSurfaceView.sEditBox.setLongClickable(false);
					DYAPIDependFunc.setEdittextMenuVisible(Cocos2dxGLSurfaceView.sEditBox, false);
				}
			} else {
				if (enabled == 1) {
					Cocos2dxGLSurfaceView.sEditBox.setLongClickable(true);
				} else {
					Cocos2dxGLSurfaceView.sEditBox.setLongClickable(false);
				}
			}
			break;
		}
		
		default:
			break;
		}
	}
}
