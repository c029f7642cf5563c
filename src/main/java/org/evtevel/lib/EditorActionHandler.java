/*
 * Ends the text input dialog when the keyboard's action key is used. The edit text's content goes
 * to Cocos2dxHelper.setEditTextDialogResult, then the keyboard is hidden and the dialog dismissed.
 */
package org.evtevel.lib;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionHandler implements TextView.OnEditorActionListener {
	
	final TextInputDialog dialog;
	
	EditorActionHandler(TextInputDialog popup) {
		dialog = popup;
	}
	
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	
        // For IME_NULL, only a key-down event goes on; a null event or a key-up returns false
        // unhandled. Any other action id always goes on.
        if (actionId == EditorInfo.IME_NULL && !(actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN))
            return false;
        
        Cocos2dxHelper.setEditTextDialogResult(dialog.editText.getText().toString());
		
		//关闭虚拟键盘
		dialog.hideKeyboard();
		
		dialog.dismiss();
		
        return true;
    }
}
