/*
 * Focuses the dialog's edit text, places the cursor after the last character, then shows the
 * keyboard.
 */
package org.evtevel.lib;

class FocusEditTask implements Runnable {

	final TextInputDialog dialog;
	
	FocusEditTask(TextInputDialog popup) {
		dialog = popup;
	}
	
	@Override
	public void run()
	{
		dialog.editText.requestFocus();
		dialog.editText.setSelection(dialog.editText.length());
		dialog.showKeyboard();
	}
}
