/*
 * Passes edits in the GL view's hidden EditText to the GL view as insertText and deleteBackward
 * calls. beforeTextChanged saves the old text, and afterTextChanged compares lengths to decide
 * what to send. In fullscreen IME mode nothing is sent per keystroke. Instead, onEditorAction
 * deletes the composing text's length and inserts the whole field ending in a newline.
 */
package org.evtevel.lib;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class TextInputHandler implements TextWatcher, TextView.OnEditorActionListener {
    private final Cocos2dxGLSurfaceView glSurfaceView;
    /**
     * Text before the current edit; beforeTextChanged sets it before afterTextChanged reads it.
     */
    private String previousText;
    /**
     * Its length is how many characters onEditorAction deletes before inserting the field text.
     */
    private String composingText;

    public TextInputHandler(Cocos2dxGLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    /**
     * True when the input method shows its own fullscreen extract editor instead of editing in
     * place.
     */
    private boolean isFullscreenInputMode() {
        InputMethodManager imm = (InputMethodManager) this.glSurfaceView.getCocos2dxEditText().getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        return imm.isFullscreenMode();
    }

    public void setComposingText(String text) {
        this.composingText = text;
    }

    public void afterTextChanged(Editable s) {
        if (!isFullscreenInputMode()) {
            // Treats every edit as happening at the end: "ab" to "abcd" inserts "cd", "abc" to "a"
            // sends two deleteBackward calls, and a change that keeps the length sends nothing.
            int lengthChange = s.length() - this.previousText.length();
            if (lengthChange > 0) {
                String inserted = s.subSequence(this.previousText.length(), s.length()).toString();
                this.glSurfaceView.insertText(inserted);
            } else if (lengthChange < 0) {
                for (int i = lengthChange; i < 0; i++) {
                    this.glSurfaceView.deleteBackward();
                }
            }
            // Saved again so a second change without a new beforeTextChanged compares against
            // current text.
            this.previousText = s.toString();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.previousText = s.toString();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only acts in fullscreen mode and for the GL view's own EditText, the case where
     * afterTextChanged sent nothing.
     */
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if ((this.glSurfaceView.getCocos2dxEditText() == textView) &&
                (isFullscreenInputMode())) {
            if (this.composingText != null) {
                for (int i = this.composingText.length(); i > 0; i--) {
                    this.glSurfaceView.deleteBackward();
                }
            }

            String text = textView.getText().toString();
            if (text != null) {
                // Empty text becomes "\n", and any other text gets one trailing newline if it
                // lacks one, e.g. "hi" becomes "hi\n".
                if (text.compareTo("") == 0) {
                    text = "\n";
                }
                if ('\n' != text.charAt(text.length() - 1)) {
                    text = text + "\n";
                }
            }

            this.glSurfaceView.insertText(text);
        }

        // Done sends focus back to the GL view.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.glSurfaceView.requestFocus();
        }
        // Returning false leaves the action unconsumed, so the default editor handling still runs.
        return false;
    }
}
